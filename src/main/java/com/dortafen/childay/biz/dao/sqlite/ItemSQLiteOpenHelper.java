/*
 * Creates the item table the DAO subclass reads and writes, and rebuilds it when the schema
 * version rises. onCreate runs when the database has no schema yet. onUpgrade drops the table and
 * builds it again, so stored rows are discarded, not migrated. The create statement is put
 * together from fixed pieces: id is a bigint primary key, and phone plus the four timestamp
 * columns are not null with no default.
 */
package com.dortafen.childay.biz.dao.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * sqlite 帮助类
 */
public class ItemSQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * 构造函数
     *
     * @param context
     * @param name
     * @param factory
     * @param version
     */
    public ItemSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this once, when the database file is first created.
        initDb(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // "if exists" lets the rebuild run even when the table is already missing.
        db.execSQL("drop table if exists bsl_item");
        initDb(db);
    }

    // 初始话商品表
    private void initDb(SQLiteDatabase db) {
        // SQLite maps the declared types to its own type affinities and does not enforce lengths
        // such as varchar(40).
        StringBuilder sb = new StringBuilder();
        sb.append("create table ").append("bsl_item");
        sb.append(" (").append("id").append(" bigint primary key").append(" not null");
        sb.append(",").append("user_id").append(" bigint").append(" not null default 0");
        sb.append(",").append("price").append(" bigint").append(" not null default 0");
        sb.append(",").append("phone").append(" varchar(40)").append(" not null");
        sb.append(",").append("cat_id").append(" int").append(" not null default 0");
        sb.append(",").append("description").append(" varchar(1024)");
        sb.append(",").append("status").append(" tinyint").append(" default 0").append(" not null");
        sb.append(",").append("longitude").append(" int").append(" not null default 0");
        sb.append(",").append("latitude").append(" int").append(" not null default 0");
        sb.append(",").append("altitude").append(" int").append(" not null default 0");
        sb.append(",").append("pic1").append(" varchar(1024)");
        sb.append(",\t").append("pic2").append(" varchar(1024)");
        sb.append(",\t").append("pic3").append(" varchar(1024)");
        // Columns that are not null and have no default must be given on every insert, or the row
        // is rejected.
        sb.append(",\t").append("gmt_create_server").append(" datetime").append(" not null");
        sb.append(",").append("gmt_create_local").append(" datetime").append(" not null");
        sb.append(",").append("gmt_modified_server").append(" datetime").append(" not null");
        sb.append(",").append("gmt_modified_local").append(" datetime").append(" not null")
                .append(");");

        db.execSQL(sb.toString());
    }
}
