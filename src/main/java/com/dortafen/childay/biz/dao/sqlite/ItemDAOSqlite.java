/*
 * Stores items in one SQLite table through the open helper it extends, turning an item into a row
 * with dumpTo and a row back into an item with makeItem. Every insert and update also writes local
 * create and modify times as strings in DATE_FMT. updateOrInsert first reads the row by id, then
 * picks insert, update or delete based on whether the row exists and on the item's need-deleted
 * flag. The list methods loop over the single-item calls, so each item is written in its own
 * statement.
 */
package com.dortafen.childay.biz.dao.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dortafen.childay.biz.ItemDO;
import com.dortafen.childay.biz.dao.ItemDAO;
import com.dortafen.childay.biz.query.RegionItemQuery;
import com.dortafen.childay.util.CollectionUtil;
import com.dortafen.childay.util.DateUtil;
import com.dortafen.childay.util.StringUtil;

import java.util.Date;
import java.util.List;

/**
 * 
 * sqlite 数据库
 */
public class ItemDAOSqlite extends ItemSQLiteOpenHelper implements ItemDAO {

    /**
     * Fourteen digits from year down to second, so the stored strings sort in the same order as
     * the times they hold.
     */
    private static final String DATE_FMT = "yyyyMMddHHmmss";

    public final static String  ITEM_DB_NAME = "item_data_db";

    /**
     * If a higher version than the one on disk is passed to the constructor, the helper's
     * onUpgrade drops and recreates the table, and all stored rows are lost.
     */
    public static final int     VERSION = 1;

    /**
     * Must match the table name the helper writes out as a literal when it creates and drops the
     * table.
     */
    private String              tableName = "bsl_item";

    /**
     * 构造函数
     * @param context
     * @param name
     * @param factory
     * @param version
     */
    public ItemDAOSqlite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // SQLiteOpenHelper opens or creates the database file only on the first
        // getReadableDatabase or getWritableDatabase call, not here.
        super(context, name, factory, version);
    }

    @Override
    public void delete(long id) {
        SQLiteDatabase db = getWritableDatabase();
        // Deletes by primary key. An id with no row deletes nothing and throws no error.
        db.delete(tableName, " id=? ", new String[] { String.valueOf(id) });
    }

    /**
     * 删除商品
     * @param ids
     */
    @Override
    public void deleteItems(List<Long> ids) {
        // A null or empty list does nothing. Each id is deleted in its own statement.
        if (!CollectionUtil.isEmpty(ids)) {
            for (Long id : ids) {
                delete(id);
            }
        }
    }

    @Override
    public void insert(ItemDO itemDO) {
        // The phone and both server dates must be set, because those columns are not null and have
        // no default. SQLiteDatabase.insert reports a rejected row, such as a duplicate id, by
        // returning -1 instead of throwing.
        ContentValues cv = dumpTo(itemDO);
        // One shared instant, so a new row's local create and modify times are equal.
        Date now = new Date();
        cv.put("gmt_modified_local", date2String(now));
        cv.put("gmt_create_local", date2String(now));

        SQLiteDatabase db = getWritableDatabase();
        db.insert(tableName, null, cv);
    }

    @Override
    public ItemDO queryById(long id) {
        SQLiteDatabase db = getReadableDatabase();
        // Null columns selects every column, and makeItem reads them by name.
        Cursor cs = db.query(tableName, null, "id=?", new String[] { String.valueOf(id) }, null,
            null, null);
        try {
            // id is the primary key, so at most one row can match and only the first is read. The
            // finally block closes the cursor on both return paths.
            if (cs.moveToFirst()) {
                return makeItem(cs);
            }
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
        // Null means no row has this id, and updateOrInsert relies on that to choose insert.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.dortafen.childay.biz.dao.ItemDAO#queryByRegion(com.dortafen.childay.biz.
     * query.RegionItemQuery)
     */
    @Override
    public List<ItemDO> queryByRegion(RegionItemQuery query) {
        SQLiteDatabase db = getReadableDatabase();
        // Both bounds are inclusive: a range of 100 to 200 matches longitudes 100 and 200 but not
        // 201. The bound values are passed as strings, and SQLite converts them to numbers when
        // comparing against the int columns.
        Cursor cs = db.query(tableName, null, "longitude>=? and longitude<=? and " +
                                              "latitude>=? and latitude<=?",
            new String[] { String.valueOf(query.getMinLongitude()),
                           String.valueOf(query.getMaxLongtitude()),
                           String.valueOf(query.getMinLatitude()),
                           String.valueOf(query.getMaxLatitude()) }, null, null, null);
        try {
            // No match gives an empty list, never null.
            List<ItemDO> list = CollectionUtil.newArrayList();
            if (cs.moveToFirst()) {
                do {
                    list.add(makeItem(cs));
                } while (cs.moveToNext());
            }
            return list;
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
    }

    @Override
    public void update(ItemDO itemDO) {
        String whereClause = " id=? ";
        String[] whereArgs = new String[] { String.valueOf(itemDO.getId()) };

        // dumpTo also puts id, so the key is rewritten with its own value.
        ContentValues cv = dumpTo(itemDO);
        Date now = new Date();
        cv.put("gmt_modified_local", date2String(now));
        if (StringUtil.isEmpty(cv.getAsString("gmt_create_local"))) {
            cv.put("gmt_create_local", date2String(now));
        }

        SQLiteDatabase db = getWritableDatabase();
        // If no row has this id, nothing changes and no row is added.
        db.update(tableName, cv, whereClause, whereArgs);
    }

    @Override
    public void updateOrDelete(ItemDO itemDO) {
        // The flag decides whether the row is removed or overwritten.
        if (itemDO.isNeedDeleted()) {
            delete(itemDO.getId());
        } else {
            update(itemDO);
        }
    }

    /**
     * 更新或者插入商品
     * @param itemDO
     */
    @Override
    public void updateOrInsert(ItemDO itemDO) {
        if (itemDO != null) {
            // This costs one extra read per item.
            if (queryById(itemDO.getId()) == null) {
                // An item that is missing locally and flagged for deletion is dropped without any
                // write.
                if (!itemDO.isNeedDeleted()) {
                    insert(itemDO);
                }
            } else {
                // The row exists, so the item either overwrites it or deletes it, depending on its
                // flag.
                updateOrDelete(itemDO);
            }
        }
    }

    /**
     * 更新或者插入商品
     * @param itemDoList
     */
    @Override
    public void updateOrInsertItems(List<ItemDO> itemDoList) {
        // A null or empty list does nothing. Null entries are skipped inside updateOrInsert.
        if (!CollectionUtil.isEmpty(itemDoList)) {
            for (ItemDO itemDO : itemDoList) {
                updateOrInsert(itemDO);
            }
        }
    }

    // 通过数据库的变量来组装数据对象
    private ItemDO makeItem(Cursor cs) {
        // Columns are looked up by name, so their order in the table does not matter. Latitude,
        // longitude and altitude are read as ints and price as a long. None of the timestamp
        // columns is read into the item.
        ItemDO itemDO = new ItemDO();
        itemDO.setId(cs.getLong(cs.getColumnIndex("id")));
        itemDO.setUserId(cs.getLong(cs.getColumnIndex("user_id")));
        itemDO.setDescription(cs.getString(cs.getColumnIndex("description")));
        itemDO.setPhone(cs.getString(cs.getColumnIndex("phone")));
        itemDO.setPic1(cs.getString(cs.getColumnIndex("pic1")));
        itemDO.setPic2(cs.getString(cs.getColumnIndex("pic2")));
        itemDO.setPic3(cs.getString(cs.getColumnIndex("pic3")));
        itemDO.setAltitude(cs.getInt(cs.getColumnIndex("altitude")));
        itemDO.setCatId(cs.getInt(cs.getColumnIndex("cat_id")));
        itemDO.setLatitude(cs.getInt(cs.getColumnIndex("latitude")));
        itemDO.setLongitude(cs.getInt(cs.getColumnIndex("longitude")));
        itemDO.setPrice(cs.getLong(cs.getColumnIndex("price")));
        itemDO.setStatus(cs.getInt(cs.getColumnIndex("status")));
        return itemDO;
    }

    // 将数据对象转换为数据库的变量
    private ContentValues dumpTo(ItemDO itemDO) {
        // A null item gives an empty ContentValues. Null server dates stay null.
        ContentValues cv = new ContentValues();
        if (itemDO != null) {
            cv.put("id", itemDO.getId());
            cv.put("user_id", itemDO.getUserId());
            cv.put("description", itemDO.getDescription());
            cv.put("phone", itemDO.getPhone());
            cv.put("pic1", itemDO.getPic1());
            cv.put("pic2", itemDO.getPic2());
            cv.put("pic3", itemDO.getPic3());
            cv.put("altitude", itemDO.getAltitude());
            cv.put("cat_id", itemDO.getCatId());
            cv.put("latitude", itemDO.getLatitude());
            cv.put("longitude", itemDO.getLongitude());
            cv.put("price", itemDO.getPrice());
            cv.put("status", itemDO.getStatus());
            cv.put("gmt_create_server", date2String(itemDO.getGmtCreate()));
            cv.put("gmt_modified_server", date2String(itemDO.getGmtModified()));
        }
        return cv;
    }

    /**
     * 将字符串时间转换为date类型的.
     */
    private static Date string2Date(String dataTimeStr) {
        // A null string gives null. Anything else is parsed with DATE_FMT.
        return dataTimeStr == null ? null : DateUtil.parse(dataTimeStr, DATE_FMT);
    }

    /**
     * 将date类型的时间转换为字符串.
     */
    private static String date2String(Date date) {
        // A null date gives null instead of a formatted string.
        return date == null ? null : DateUtil.format(date, DATE_FMT);
    }
}
