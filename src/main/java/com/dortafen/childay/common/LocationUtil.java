/*
 * Converts Android Location values to and from integer E6 points and keeps one last-known point in
 * the app-private file location_file. The file holds two lines, latitude and then longitude, as E6
 * integers. Null locations, and locations where both coordinates truncate to zero, are treated as
 * absent: conversion returns a shared (0,0) point and updates skip the write.
 */
package com.dortafen.childay.common;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.dortafen.childay.locationex.GeoPointExt;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class LocationUtil {

	/**
	 * The same instance is returned for every absent location.
	 */
	private static final GeoPointExt DEFAULT_GEOPOINTEXT = new GeoPointExt(0, 0);

	private static final double FACTOR_DOUBLE = 1e6;

	private static final int FACTOR_INT = 1000000;

	public static GeoPointExt asGeoPoint(Location location) {
		if (isNullValue(location)) {
			return DEFAULT_GEOPOINTEXT;
		}
		// Scales by one million and truncates. 31.2304 gives 31230400, and any value within range
		// (at most 180 degrees, 180000000) fits in an int.
		int lat = locationInt(location.getLatitude());
		int lg = locationInt(location.getLongitude());
		return new GeoPointExt(lat, lg);
	}

	public static GeoPointExt getGeoPointLocal(Context context) {
		try {
			// Expects latitude on the first line and longitude on the second, both as E6 integers.
			FileInputStream fis = context.openFileInput("location_file");
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String lat = br.readLine();
			String lg = br.readLine();
			br.close();
			GeoPointExt location = new GeoPointExt();
			location.setLatitudeE6(Integer.parseInt(lat));
			location.setLongitudeE6(Integer.parseInt(lg));
			return location;
		} catch (Exception e) {
			Log.e("getLocationLocal", "error", e);
		}
		return null;
	}

	/**
	 * get the user location in local
	 * 
	 * @param context
	 * @return null if could not find the location info, or return
	 *         the location
	 */
	public static Location getLocationLocal(Context context) {
		GeoPointExt geo = getGeoPointLocal(context);
		if(geo == null){
			return null;
		}else{
			// The rebuilt Location carries only latitude and longitude, divided back down by 1e6.
			Location location = new Location("mock");
			location.setLatitude(locationDouble(geo.getLatitudeE6()));
			location.setLongitude(locationDouble(geo.getLongitudeE6()));
			return location;
		}
	}

	private static boolean isNullValue(Location location) {
		if (location == null) {
			return true;
		}
		double lat = location.getLatitude();
		double lg = location.getLongitude();
		// The int casts truncate, so any point with both coordinates strictly between -1 and 1
		// counts as absent, for example (0.5, -0.7).
		if ((int) lat == 0 && (int) lg == 0) {
			return true;
		}
		return false;
	}

	public static double locationDouble(int location) {
		return location / FACTOR_DOUBLE;
	}

	/**
	 * get double location as e6 location
	 * 
	 * @param location
	 * @return the location multiplied by 1e6
	 */
	public static int locationInt(double location) {
		return (int) (FACTOR_INT * location);
	}

	/**
	 * Synchronized on the class, so concurrent writers of the file do not interleave.
	 */
	public static synchronized void updateGeoPointLocal(Context context, GeoPointExt geo) {
			FileOutputStream fos;
			try {
				// MODE_PRIVATE replaces any earlier contents rather than appending.
				fos = context.openFileOutput("location_file", Context.MODE_PRIVATE);
				PrintWriter pw = new PrintWriter(new OutputStreamWriter(fos));
				pw.println(geo.getLatitudeE6());
				pw.println(geo.getLongitudeE6());
				pw.close();
			} catch (IOException e) {
				Log.e("location util", "io error", e);
			}
	}
	
	/**
	 * update the location in local
	 * 
	 * @param context
	 * @param location
	 */
	public static void updateLocationLocal(Context context, Location location) {
		// Absent locations are not written, so the stored point keeps its previous value.
		if(!isNullValue(location)){
			updateGeoPointLocal(context, asGeoPoint(location));
		}
	}
}
