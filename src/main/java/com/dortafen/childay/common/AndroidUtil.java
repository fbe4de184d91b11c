/*
 * Reads device facts through Android system services. Each method catches any exception, logs it
 * and returns null, so callers only need to handle null.
 */
package com.dortafen.childay.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * 设备信息; 在应用启动时调用, 从不抛出异常
 */
public class AndroidUtil {

	/**
	 * 取不到时返回 null
	 */
	public static String getMacAddress(Context context) {
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			// A missing connection info gives null rather than an exception.
			return info == null ? null : info.getMacAddress();
		} catch (Exception e) {
			Log.e("AndroidUtil", "mac address", e);
			return null;
		}
	}

	/**
	 * "wifi" 表示 Wi-Fi, 其他网络为其类型名的小写, 没有网络时返回 null
	 */
	public static String getNetwork(Context context) {
		try {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			// A network that exists but is not connected is treated the same as no network.
			if (info == null || !info.isConnected()) {
				return null;
			}
			// Non-Wi-Fi types use the lowercased system type name, for example "MOBILE" becomes
			// "mobile".
			return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getTypeName().toLowerCase();
		} catch (Exception e) {
			Log.e("AndroidUtil", "network", e);
			return null;
		}
	}
}
