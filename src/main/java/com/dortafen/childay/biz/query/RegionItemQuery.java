/*
 * Carries the parameters of a region search as a Query subclass. The region is described by
 * maximum and minimum latitude and longitude plus two middle points, all held as int values. It
 * also holds the time of the first query and a current-full flag. Every field is a plain holder
 * with no checks, so a field keeps the default of 0, null or false until a caller sets it.
 */
package com.dortafen.childay.biz.query;

import java.util.Date;

public class RegionItemQuery extends Query {
	/**
	 * The getter and setter for this field use the spelling maxLongtitude, while the minimum uses
	 * minLongitude, so callers must match each name as it stands.
	 */
	private int maxLongtitude;
	private int minLongitude;
	private int maxLatitude;
	private int minLatitude;
	private int middle1Latitude;
	private int middle1Longitude;
	private int middle2Latitude;
	private int middle2Longitude;

	/**
	 * Neither field is read inside this class; both only carry values between callers.
	 */
	private Date firstQueryTime;
	private boolean isCurrentFull;

	public Date getFirstQueryTime() {
		return firstQueryTime;
	}

	public int getMaxLatitude() {
		return maxLatitude;
	}

	public int getMaxLongtitude() {
		return maxLongtitude;
	}

	public int getMiddle1Latitude() {
		return middle1Latitude;
	}

	public int getMiddle1Longitude() {
		return middle1Longitude;
	}

	public int getMiddle2Latitude() {
		return middle2Latitude;
	}

	public int getMiddle2Longitude() {
		return middle2Longitude;
	}

	public int getMinLatitude() {
		return minLatitude;
	}

	public int getMinLongitude() {
		return minLongitude;
	}

	public boolean isCurrentFull() {
		return isCurrentFull;
	}

	public void setCurrentFull(boolean isCurrentFull) {
		this.isCurrentFull = isCurrentFull;
	}

	public void setFirstQueryTime(Date firstQueryTime) {
		this.firstQueryTime = firstQueryTime;
	}

	public void setMaxLatitude(int maxLatitude) {
		this.maxLatitude = maxLatitude;
	}

	public void setMaxLongtitude(int maxLongtitude) {
		this.maxLongtitude = maxLongtitude;
	}

	public void setMiddle1Latitude(int middle1Latitude) {
		this.middle1Latitude = middle1Latitude;
	}

	public void setMiddle1Longitude(int middle1Longitude) {
		this.middle1Longitude = middle1Longitude;
	}

	public void setMiddle2Latitude(int middle2Latitude) {
		this.middle2Latitude = middle2Latitude;
	}

	public void setMiddle2Longitude(int middle2Longitude) {
		this.middle2Longitude = middle2Longitude;
	}

	public void setMinLatitude(int minLatitude) {
		this.minLatitude = minLatitude;
	}

	public void setMinLongitude(int minLongitude) {
		this.minLongitude = minLongitude;
	}

}
