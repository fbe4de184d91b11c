/*
 * Turns server JSON responses into CategoryDO, CommentDO and ItemDO objects and into a
 * RegionItemQuery. The list methods read the array under "data", hand each element to a
 * single-object converter, and keep only the non-null results. A field is copied only when its key
 * is present, so absent keys leave the object unset. Failures are logged and become null for
 * single objects, an empty list for lists, or a possibly partly filled query, so no method lets a
 * JSONException escape.
 */
package com.dortafen.childay.biz;

import android.util.Log;

import com.dortafen.childay.biz.query.RegionItemQuery;
import com.dortafen.childay.util.CollectionUtil;
import com.dortafen.childay.util.DateUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {
  /**
   * If any present field has the wrong type, the whole category is dropped as null rather than
   * kept half filled. For example, {"id":3,"name":"x"} yields id 3 and name "x", with parentId,
   * icon and orderValue left unset.
   */
  private static CategoryDO json2CatDO(JSONObject catObj) {
    CategoryDO catDO = new CategoryDO();
    try {
      if (catObj.has("id")) {
        catDO.setId(catObj.getInt("id"));
      }

      if (catObj.has("parentId")) {
        catDO.setParentId(catObj.getInt("parentId"));
      }
      if (catObj.has("icon")) {
        catDO.setIcon(catObj.getString("icon"));
      }
      if (catObj.has("orderValue")) {
        catDO.setOrderValue(catObj.getInt("orderValue"));
      }
      if (catObj.has("name")) {
        catDO.setName(catObj.getString("name"));
      }
    } catch (Exception e) {
      Log.e("cat", e.getMessage(), e);
      return null;
    }
    return catDO;
  }

  /**
   * Never returns null: a null response, or any error, gives an empty list.
   */
  public static List<CategoryDO> json2CatDOs(JSONObject response) {
    try {
      List<CategoryDO> catDOList = null;
      if (response == null) {
        return CollectionUtil.newArrayList();
      }
      // getJSONArray throws if "data" is missing or not an array, which lands in the catch below.
      JSONArray array = response.getJSONArray("data");
      if (array == null) {
        catDOList = CollectionUtil.newArrayList();
        return catDOList;
      } else {
        catDOList = CollectionUtil.newArrayList();
      }
      for (int index = 0, len = array.length(); index < len; ++index) {
        // The cast sits in the outer try, so one non-object element empties the whole result,
        // while an object with a bad field drops only itself. Example: [{"id":1},"x"] returns an
        // empty list; [{"id":1},{"id":"a"}] returns one category.
        CategoryDO catDO = json2CatDO((JSONObject) array.get(index));
        if (catDO != null) {
          catDOList.add(catDO);
        }
      }
      return catDOList;
    } catch (Exception e) {
      Log.e("cat list error", e.getMessage(), e);
      return CollectionUtil.newArrayList();
    }
  }

  /**
   * A null json throws NullPointerException inside the try, so this returns null as well.
   */
  public static CommentDO json2CommentDO(JSONObject json) {
    CommentDO commentDO = new CommentDO();
    try {
      if (json.has("id")) {
        commentDO.setId(json.getLong("id"));
      }
      if (json.has("itemId")) {
        commentDO.setItemId(json.getLong("itemId"));
      }
      if (json.has("authorId")) {
        commentDO.setAuthorId(json.getLong("authorId"));
      }
      if (json.has("authorNick")) {
        commentDO.setAuthorNick(json.getString("authorNick"));
      }
      if (json.has("content")) {
        commentDO.setContent(json.getString("content"));
      }

      if (json.has("type")) {
        commentDO.setType(json.getInt("type"));
      }

      if (json.has("authorClient")) {
        commentDO.setAuthorClient(json.getString("authorClient"));
      }
      if (json.has("floor")) {
        commentDO.setFloor(json.getInt("floor"));
      }

      if (json.has("deleted")) {
        commentDO.setDeleted(json.getInt("deleted"));
      }
      if (json.has("gmtCreate")) {
        // Timestamps arrive as strings; any exception from DateUtil.parse discards the whole
        // comment.
        commentDO.setGmtCreate(DateUtil.parse(json.getString("gmtCreate")));
      }
      if (json.has("gmtModified")) {
        commentDO.setGmtModified(DateUtil.parse(json.getString("gmtModified")));
      }
    } catch (Exception e) {
      Log.e("comment ", e.getMessage(), e);
      return null;
    }

    return commentDO;
  }

  /**
   * Follows the same rules as json2CatDOs: a null response, missing "data" or a non-object element
   * gives an empty list, and comments whose fields fail are skipped.
   */
  public static List<CommentDO> json2Comments(JSONObject response) {
    try {
      List<CommentDO> commentDOList = null;
      if (response == null) {
        return CollectionUtil.newArrayList();
      }
      JSONArray array = response.getJSONArray("data");
      if (array == null) {
        commentDOList = CollectionUtil.newArrayList();
        return commentDOList;
      } else {
        commentDOList = CollectionUtil.newArrayList();
      }
      for (int index = 0, len = array.length(); index < len; ++index) {
        CommentDO commentDO = json2CommentDO((JSONObject) array.get(index));
        if (commentDO != null) {
          commentDOList.add(commentDO);
        }
      }
      return commentDOList;
    } catch (Exception e) {
      Log.e("item list", e.getMessage(), e);
      return CollectionUtil.newArrayList();
    }
  }

  /**
   * Reads "data" as one object and returns null when it is missing or not an object. A null json
   * is not caught here and throws NullPointerException.
   */
  public static ItemDO json2Item(JSONObject json) {
    try {
      JSONObject data = (JSONObject) json.get("data");
      return json2ItemDO(data);
    } catch (JSONException | ClassCastException e) {
      // "data" missing or not an object (e.g. null)
      Log.e("parse json error", e.getMessage(), e);
      return null;
    }

  }

  /**
   * Prices and counts are read as long; catId, status, coordinates and deleted are read as int.
   * Any exception, including from a null itemObj, returns null so that json2Items can skip that
   * entry.
   */
  private static ItemDO json2ItemDO(JSONObject itemObj) {
    ItemDO item = new ItemDO();
    try {
      if (itemObj.has("id")) {
        item.setId(itemObj.getLong("id"));
      }

      if (itemObj.has("userId")) {
        item.setUserId(itemObj.getLong("userId"));
      }
      if (itemObj.has("originalPrice")) {
        item.setOriginalPrice(itemObj.getLong("originalPrice"));
      }
      if (itemObj.has("price")) {
        item.setPrice(itemObj.getLong("price"));
      }

      if (itemObj.has("description")) {
        item.setDescription(itemObj.getString("description"));
      }

      if (itemObj.has("name")) {
        item.setName(itemObj.getString("name"));
      }
      if (itemObj.has("phone")) {
        item.setPhone(itemObj.getString("phone"));
      }

      if (itemObj.has("catId")) {
        item.setCatId(itemObj.getInt("catId"));
      }
      if (itemObj.has("status")) {
        item.setStatus(itemObj.getInt("status"));
      }
      if (itemObj.has("longitude")) {
        item.setLongitude(itemObj.getInt("longitude"));
      }
      if (itemObj.has("latitude")) {
        item.setLatitude(itemObj.getInt("latitude"));
      }

      if (itemObj.has("altitude")) {
        item.setAltitude(itemObj.getInt("altitude"));
      }

      if (itemObj.has("deleted")) {
        item.setDeleted(itemObj.getInt("deleted"));
      }
      if (itemObj.has("pic1")) {
        item.setPic1(itemObj.getString("pic1"));
      }

      if (itemObj.has("pic2")) {
        item.setPic2(itemObj.getString("pic2"));
      }

      if (itemObj.has("pic3")) {
        item.setPic3(itemObj.getString("pic3"));
      }
      if (itemObj.has("gmtCreate")) {
        item.setGmtCreate(DateUtil.parse(itemObj.getString("gmtCreate")));
      }
      if (itemObj.has("gmtModified")) {
        item.setGmtModified(DateUtil.parse(itemObj.getString("gmtModified")));
      }
      if (itemObj.has("viewCount")) {
        item.setViewCount(itemObj.getLong("viewCount"));
      }
      if (itemObj.has("commentCount")) {
        item.setCommentCount(itemObj.getLong("commentCount"));
      }
    } catch (Exception e) {
      Log.e("item", e.getMessage(), e);
      return null;
    }
    return item;
  }

  /**
   * An empty list comes back for a null response, missing "data" or a non-object element; items
   * that fail conversion are skipped and the rest keep their order.
   */
  public static List<ItemDO> json2Items(JSONObject response) {
    try {
      List<ItemDO> itemList = null;
      if (response == null) {
        return CollectionUtil.newArrayList();
      }
      JSONArray array = response.getJSONArray("data");
      if (array == null) {
        itemList = CollectionUtil.newArrayList();
        return itemList;
      } else {
        itemList = CollectionUtil.newArrayList();
      }
      for (int i = 0, len = array.length(); i < len; ++i) {
        // A failed cast here aborts the loop and discards the items already collected.
        JSONObject itemObj = (JSONObject) array.get(i);
        ItemDO item = json2ItemDO(itemObj);
        if (item != null) {
          itemList.add(item);
        }
      }
      return itemList;

    } catch (Exception e) {
      Log.e("item list", e.getMessage(), e);
      return CollectionUtil.newArrayList();
    }

  }

  /**
   * Always returns a query object, even for null input; the values come from the nested
   * "regionData" object, not from "data".
   */
  public static RegionItemQuery json2RegionItemQuery(JSONObject response) {
    RegionItemQuery regionItemQuery = new RegionItemQuery();
    try {
      if (response != null) {
        // A missing "regionData" makes getJSONObject throw, so the default query is returned.
        JSONObject regionData = response.getJSONObject("regionData");

        if (regionData != null) {
          if (regionData.has(RegionConstant.MIN_LATITUDE)) {
            regionItemQuery.setMinLatitude(regionData.getInt(RegionConstant.MIN_LATITUDE));
          }

          if (regionData.has(RegionConstant.MIDDLE1_LATITUDE)) {
            regionItemQuery.setMiddle1Latitude(regionData.getInt(RegionConstant.MIDDLE1_LATITUDE));
          }
          if (regionData.has(RegionConstant.MIDDLE2_LATITUDE)) {
            regionItemQuery.setMiddle2Latitude(regionData.getInt(RegionConstant.MIDDLE2_LATITUDE));
          }
          if (regionData.has(RegionConstant.MAX_LATITUDE)) {
            regionItemQuery.setMaxLatitude(regionData.getInt(RegionConstant.MAX_LATITUDE));
          }

          if (regionData.has(RegionConstant.MIN_LONGITUDE)) {
            regionItemQuery.setMinLongitude(regionData.getInt(RegionConstant.MIN_LONGITUDE));
          }

          if (regionData.has(RegionConstant.MIDDLE1_LONGITUDE)) {
            regionItemQuery.setMiddle1Longitude(regionData
                .getInt(RegionConstant.MIDDLE1_LONGITUDE));
          }
          if (regionData.has(RegionConstant.MIDDLE2_LONGITUDE)) {
            regionItemQuery.setMiddle2Longitude(regionData
                .getInt(RegionConstant.MIDDLE2_LONGITUDE));
          }
          if (regionData.has(RegionConstant.MAX_LONGITUDE)) {
            regionItemQuery.setMaxLongtitude(regionData.getInt(RegionConstant.MAX_LONGITUDE));
          }

          // Fields are set directly on the returned object, so a failure partway keeps the earlier
          // ones. A "pageNo" of "abc" keeps all eight bounds but leaves pageNo and pageSize unset.
          if (regionData.has(RegionConstant.PAGE_NO)) {
            regionItemQuery.setPageNo(regionData.getInt(RegionConstant.PAGE_NO));
          }
          if (regionData.has(RegionConstant.PAGE_SIZE)) {
            regionItemQuery.setPageSize(regionData.getInt(RegionConstant.PAGE_SIZE));
          }
        }
      }

    } catch (Exception e) {
      // The error is only logged; the partly filled query is still returned.
      Log.e("get RegionItemQuery error ", e.getMessage(), e);
    }
    return regionItemQuery;
  }

  /**
   * Prints "empty" or "not empty" depending on CollectionUtil.isEmpty for a list from
   * CollectionUtil.newArrayList.
   */
  public static void main(String[] args) {
    List aa = CollectionUtil.newArrayList();
    if (CollectionUtil.isEmpty(aa)) {
      System.out.println("empty");
    } else {
      System.out.println("not empty");
      System.out.println(aa.get(0));
    }
  }
}
