/*
 * Field-name keys for an item record: prices, view and comment counters, status, owner,
 * timestamps, deleted flag, coordinates, phone and three picture fields.
 */
package com.dortafen.childay.biz;

public interface ItemConstant {
    
    String ID = "id";
    String CAT_ID = "catId";
    String NAME = "name";
    String DESCRIPTION = "description";
    String ORIGINAL_PRICE = "originalPrice";
    String PRICE = "price";
    
    String VIEW_COUNT = "viewCount";
    String COMMENT_COUNT = "commentCount";
    String STATUS = "status";
    String USER_ID = "userId";
    String GMT_CREATE = "gmtCreate";
    String GMT_MODIFIED = "gmtModified";
    String DELETED = "deleted";
    String LONGITUDE = "longitude";
    
    String LATITUDE = "latitude";
    String ALTITUDE = "altitude";
    String PHONE = "phone";
    String PIC1 = "pic1";
    String PIC2 = "pic2";
    String PIC3 = "pic3";
    
}
