/*
 * A latitude and longitude pair stored as whole millionths of a degree, as used to build region
 * query bounds.
 */
package com.dortafen.childay.locationex;

/**
 * 位置点, 经纬度单位为百万分之一度
 */
public class GeoPointExt {

    private int latitudeE6;

    private int longitudeE6;

    /**
     * Leaves both coordinates at 0.
     */
    public GeoPointExt() {
    }

    public GeoPointExt(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }

    public void setLatitudeE6(int latitudeE6) {
        this.latitudeE6 = latitudeE6;
    }

    public void setLongitudeE6(int longitudeE6) {
        this.longitudeE6 = longitudeE6;
    }
}
