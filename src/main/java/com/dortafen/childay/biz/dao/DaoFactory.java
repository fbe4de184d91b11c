/*
 * Holds one shared ItemDAOSqlite in a static field; init(Context) must run first, or getItemDAO
 * returns null.
 */
package com.dortafen.childay.biz.dao;

import android.content.Context;

import com.dortafen.childay.biz.dao.sqlite.ItemDAOSqlite;

public class DaoFactory {

  private static ItemDAOSqlite itemDAOSqlite;

  public static ItemDAO getItemDAO() {
    return itemDAOSqlite;
  }

  public static void init(Context context) {
    itemDAOSqlite = new ItemDAOSqlite(context, "item_data_db", null, 1);
  }
}
