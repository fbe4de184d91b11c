/*
 * Key names that JSONHelper.json2RegionItemQuery reads from "regionData": four latitude bounds,
 * four longitude bounds, and the paging fields.
 */
package com.dortafen.childay.biz;

public interface RegionConstant {
  String MIN_LATITUDE = "minLatitude";
  String MIDDLE1_LATITUDE = "middle1Latitude";
  String MIDDLE2_LATITUDE = "middle2Latitude";
  String MAX_LATITUDE = "maxLatitude";

  String MIN_LONGITUDE = "minLongitude";
  String MIDDLE1_LONGITUDE = "middle1Longitude";
  String MIDDLE2_LONGITUDE = "middle2Longitude";
  String MAX_LONGITUDE = "maxLongitude";

  String PAGE_NO = "pageNo";
  String PAGE_SIZE = "pageSize";
}
