/*
 * Holds one position fix: coordinates, altitude and their accuracies, plus an optional address.
 * GeolocationUtil.parseGeolocation fills it from a location service reply. asLocation turns it
 * into an Android Location object.
 */
package com.dortafen.childay.geolocation;

import android.location.Location;

/**
 * 地理位置实体
 */
public class Geolocation {
	/**
	 * 经度
	 */
	private double longitude;
	/**
	 * 纬度
	 */
	private double latitude;
	/**
	 * 海拔
	 */
	private double altitude;
	/**
	 * 海拔精度
	 */
	private double altitudeAccuracy;
	/**
	 * 精度
	 */
	private double accuracy;
	/**
	 * 地址
	 */
	private GeoAddress geoAddress;
	
	//地理位置信息封装成Android可识别的Location
	public Location asLocation(){
		// The provider name is a fixed label. altitudeAccuracy and geoAddress are not copied into
		// the Location, and accuracy is narrowed from double to float.
		Location location = new Location("GeolocationMock");
		location.setLatitude(this.latitude);
		location.setLongitude(this.longitude);
		location.setAltitude(this.altitude);
		location.setAccuracy((float)this.accuracy);
		return location;
	}
	
	public double getAccuracy() {
		return accuracy;
	}
	public double getAltitude() {
		return altitude;
	}
	
	public double getAltitudeAccuracy() {
		return altitudeAccuracy;
	}
	
	public GeoAddress getGeoAddress() {
		return geoAddress;
	}
	
	public double getLatitude() {
		return latitude;
	}
	
	public double getLongitude() {
		return longitude;
	}
	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}
	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}
	public void setAltitudeAccuracy(double altitudeAccuracy) {
		this.altitudeAccuracy = altitudeAccuracy;
	}
	public void setGeoAddress(GeoAddress geoAddress) {
		this.geoAddress = geoAddress;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	@Override
	public String toString(){
		// Leaves out altitude and altitudeAccuracy.
		return "Geolocation [accuracy=" + accuracy + ", geoAddress=" + geoAddress + ", latitude=" + latitude + ", longitude=" + longitude + "]";
	}
}
