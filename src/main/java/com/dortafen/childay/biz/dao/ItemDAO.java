/*
 * Declares storage operations on ItemDO records: delete by id or in batch, insert, lookup by id or
 * by RegionItemQuery, and combined update variants.
 */
package com.dortafen.childay.biz.dao;

import com.dortafen.childay.biz.ItemDO;
import com.dortafen.childay.biz.query.RegionItemQuery;

import java.util.List;

public interface ItemDAO {

  void delete(long id);

  void deleteItems(List<Long> ids);

  void insert(ItemDO item);

  ItemDO queryById(long id);

  List<ItemDO> queryByRegion(RegionItemQuery query);

  void update(ItemDO item);

  void updateOrDelete(ItemDO item);

  void updateOrInsert(ItemDO item);

  void updateOrInsertItems(List<ItemDO> items);

}
