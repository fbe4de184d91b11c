/*
 * Keeps the application instance and its screen density, both set by init, and converts between
 * dip and pixels using that density. Before init runs, the density is 1, so both conversions
 * return their input unchanged.
 */
package com.dortafen.childay.common;

import android.util.DisplayMetrics;

import com.dortafen.childay.androidext.ChildayApplication;

public class GlobalUtil {

	private static ChildayApplication childayApplication;

	private static float density = 1;

	public static int dipToPixel(int dip) {
		// The cast truncates toward zero. At density 1.5, 3 dip gives 4 pixels (4.5) and 1 dip
		// gives 1 pixel (1.5).
		return (int) (dip * density);
	}
	
	public static ChildayApplication getChildayApplication(){
		return childayApplication;
	}

	public static void init(ChildayApplication childayApplication) {
		GlobalUtil.childayApplication = childayApplication;
		DisplayMetrics dm = childayApplication.getResources().getDisplayMetrics();
		density = dm.density;
	}

	public static int pixelToDip(int pixel) {

		return (int) (pixel / density);
	}

}
