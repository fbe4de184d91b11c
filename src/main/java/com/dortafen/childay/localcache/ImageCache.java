/*
 * Static facade that caches image bytes through one shared LocalCacheManager. init must run first:
 * it reads the folder from configuration and lets the factory choose the storage. Keys combine a
 * URL's MD5 with a square size, and getBitmap decodes the stored bytes at that size, returning
 * null when nothing is stored.
 */
package com.dortafen.childay.localcache;

import android.content.Context;
import android.graphics.Bitmap;

import com.dortafen.childay.common.ImageUtil;
import com.dortafen.childay.config.Config;
import com.dortafen.childay.util.MD5;

import java.io.File;

public class ImageCache {

	private static LocalCacheManager localCacheManager;


	private static void assertInit(){
		if(localCacheManager == null){
			throw new RuntimeException("You must call ImageCache.init first!");
		}
	}

	public static boolean fileExist(String url, int size){
		final String keyname = makeKeyName(url, size);
		File f = localCacheManager.getTargetFile(keyname);
		return f != null && f.exists();
	}

	public static Bitmap getBitmap(String url, int size){
		final String keyname = makeKeyName(url, size);
		byte[] data = getBitmapData(keyname);
		return data == null ? null : ImageUtil.asBitmap(data, size);
	}

	public static byte[] getBitmapData(String keyname){
		assertInit();
		return localCacheManager.getData(keyname);
	}

	public static LocalCacheManager getLocalCacheManager(){
		return localCacheManager;
	}

	public static void init(Context ctx){
		String folder = Config.getConfig().getProperty("childay.img.folder");
		localCacheManager = LocalCacheManagerFactory.createLocalCacheManager(ctx, folder);
	}

	/**
	 * Example: size 64 yields the MD5 text plus "_64x64", so each size of one URL is cached as a
	 * separate entry.
	 */
	public static String makeKeyName( String url, int size){
		return MD5.getMD5(url.getBytes()) + "_" + size + "x" + size;
	}

	public static void setBitmapData(String keyname, byte[] data){
		assertInit();
		localCacheManager.putData(keyname, data);
	}



}
