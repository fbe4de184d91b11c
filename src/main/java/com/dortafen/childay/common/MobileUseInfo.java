package com.dortafen.childay.common;

import android.location.Location;
import android.os.Build;
import android.util.DisplayMetrics;

import com.dortafen.childay.androidext.ChildayApplication;
import com.dortafen.childay.locationex.GeoPointExt;

/**
 * Eagerly created singleton that collects device details: MAC address, model and OS string,
 * network type and screen size in pixels. init must run before getLocation, which reads the
 * application's current location on every call. The other values are captured once in init and can
 * be overwritten through the setters.
 */
public class MobileUseInfo {
	// config singleton
	private static MobileUseInfo mobileConfig = new MobileUseInfo();

	public static MobileUseInfo getMobileUseInfo() {
		return mobileConfig;
	}

	private ChildayApplication childayApplication;

	private int height;

	private String mac;

	private String mobile;

	private String netWork;

	private int width;

	private MobileUseInfo() {
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Not cached. A null location gives a new (0,0) point, and a non-null one goes through
	 * asGeoPoint, which returns the shared default point when both coordinates are near zero.
	 */
	public GeoPointExt getLocation() {
		Location location = this.childayApplication.getMyLocation();
		if(location == null){
			return new GeoPointExt(0,0);
		}else{
			return LocationUtil.asGeoPoint(location);
		}
	}

	public String getMac() {
		return mac;
	}

	public String getMobile() {
		return mobile;
	}

	public String getNetWork() {
		return netWork;
	}

	public int getWidth() {
		return width;
	}

	public void init(ChildayApplication childayApplication) {
		this.childayApplication = childayApplication;
		mac = AndroidUtil.getMacAddress(this.childayApplication);
		// Produces "model/sdk/release", joined with slashes.
		mobile = Build.MODEL + "/" + Build.VERSION.SDK + "/" + Build.VERSION.RELEASE;
		netWork = AndroidUtil.getNetwork(this.childayApplication);
		DisplayMetrics displayMetrics = this.childayApplication.getResources().getDisplayMetrics();
		// Records the display size in pixels as it was when init ran.
		width = displayMetrics.widthPixels;
		height = displayMetrics.heightPixels;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setNetWork(String netWork) {
		this.netWork = netWork;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
