/*
 * Fixed map settings: an initial scale, a default zoom, and minimum time and distance values.
 */
package com.dortafen.childay.common;

public interface MapConstants {

	public final static double INIT_SCALE = 1000;

	public static final int DEFAULT_ZOOM = 20;
	
	public final static int MIN_TIME = 10000;

	public static final int MIN_DIS = 10;

}
