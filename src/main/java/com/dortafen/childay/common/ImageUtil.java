/*
 * Turns a picture key into a Bitmap: the cache is checked first, and on a miss the bytes are
 * downloaded from the configured image URL, cached and then decoded. There is also a rotation
 * helper.
 */
package com.dortafen.childay.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.dortafen.childay.config.Config;
import com.dortafen.childay.localcache.ImageCache;
import com.dortafen.childay.remote.HttpRemoteManager;

/**
 * 图片工具: 先读本地缓存, 没有时从图片服务器下载并缓存
 */
public class ImageUtil {

	/**
	 * 任何失败都返回 null
	 */
	public static Bitmap getBitmap(String pic, int size) {
		try {
			// The cache key is made from both the picture key and the size.
			String keyname = ImageCache.makeKeyName(pic, size);
			byte[] data = ImageCache.getBitmapData(keyname);
			if (data == null) {
				// A failed download throws before setBitmapData, so a failed download is never
				// written to the cache.
				data = HttpRemoteManager.download(Config.getConfig().getProperty("childay.url.img") + pic);
				ImageCache.setBitmapData(keyname, data);
			}
			// A cache hit and a fresh download both end up decoded here.
			return asBitmap(data, size);
		} catch (Exception e) {
			Log.e("ImageUtil", "load image failed: " + pic, e);
			return null;
		}
	}

	/**
	 * 无法解码时返回 null
	 */
	public static Bitmap asBitmap(byte[] data, int size) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public static Bitmap rotation(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Builds a new rotated bitmap with filtering on. For example, 90 degrees turns a 200x100
		// bitmap into 100x200.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
