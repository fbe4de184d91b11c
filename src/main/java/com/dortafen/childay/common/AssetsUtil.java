/*
 * Reads files bundled in the app's assets, either as an open stream or decoded whole into a
 * String. Any failure while opening or decoding is rethrown as an unchecked RuntimeException.
 */
package com.dortafen.childay.common;

import android.content.Context;
import android.content.res.AssetManager;

import com.dortafen.childay.util.IoUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AssetsUtil {

	public static InputStream getAssertAsStream(Context context,
			String assetName) {
		AssetManager assetManager = context.getAssets();
		try {
			// The caller owns the returned stream and must close it.
			return assetManager.open(assetName);

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String getAssertAsString(Context context, String assetName) {
		// Defaults to the GBK charset.
		return getAssertAsString(context, assetName, "gbk");
	}

	public static String getAssertAsString(Context context, String assetName,
			String charset) {
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		try {
			IoUtil.ioAndClose(getAssertAsStream(context, assetName), bao);

			// An unknown charset name also ends up as a RuntimeException.
			return new String(bao.toByteArray(), charset);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
