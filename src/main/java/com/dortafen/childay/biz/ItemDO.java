/*
 * Holds one item as a serializable record: its owner, prices, counters, text, up to three picture
 * keys, category, status, position and deletion flag. It has two derived checks, one for the
 * deletion flag and one for a sold status.
 */
package com.dortafen.childay.biz;

import com.dortafen.childay.biz.enums.ItemStatusEnum;

import java.io.Serializable;
import java.util.Date;

/**
 * 物品, 价格单位为分, 经纬度单位为百万分之一度
 */
public class ItemDO implements Serializable {

    /**
     * A fixed serialVersionUID keeps stored or sent instances readable after fields change, as
     * long as the changes stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private long id;

    private long userId;

    /**
     * The price before discount, also in fen.
     */
    private long originalPrice;

    private long price;

    private long viewCount;

    private long commentCount;

    private String name;

    private String description;

    private String phone;

    /**
     * pic1 to pic3 are picture keys that are joined to the image server address when downloaded;
     * any of them may be empty.
     */
    private String pic1;

    private String pic2;

    private String pic3;

    private int catId;

    /**
     * Compared with ItemStatusEnum values, as in isSelled.
     */
    private int status;

    /**
     * longitude and latitude use the same millionths-of-a-degree unit as GeoPointExt, which region
     * queries compare against.
     */
    private int longitude;

    private int latitude;

    private int altitude;

    /** 1 表示已删除 */
    private int deleted;

    private Date gmtCreate;

    private Date gmtModified;

    public int getAltitude() {
        return altitude;
    }

    public int getCatId() {
        return catId;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public String getDescription() {
        return description;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public Date getGmtModified() {
        return gmtModified;
    }

    public long getId() {
        return id;
    }

    public int getLatitude() {
        return latitude;
    }

    public int getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPic1() {
        return pic1;
    }

    public String getPic2() {
        return pic2;
    }

    public String getPic3() {
        return pic3;
    }

    public long getPrice() {
        return price;
    }

    public int getStatus() {
        return status;
    }

    public long getUserId() {
        return userId;
    }

    public long getViewCount() {
        return viewCount;
    }

    public boolean isNeedDeleted() {
        // Only exactly 1 counts as deleted; 0 or any other value returns false.
        return deleted == 1;
    }

    public boolean isSelled() {
        // True only when the status equals the SELLED enum value.
        return status == ItemStatusEnum.SELLED.getValue();
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setGmtModified(Date gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLatitude(int latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(int longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOriginalPrice(long originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPic1(String pic1) {
        this.pic1 = pic1;
    }

    public void setPic2(String pic2) {
        this.pic2 = pic2;
    }

    public void setPic3(String pic3) {
        this.pic3 = pic3;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;
    }
}
