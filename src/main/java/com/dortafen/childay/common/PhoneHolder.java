/*
 * Keeps a single phone string in the app-private file phone_file and reads it back whole. getPhone
 * returns an empty string when nothing has been saved or the read fails.
 */
package com.dortafen.childay.common;

import android.content.Context;
import android.util.Log;

import com.dortafen.childay.util.IoUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;

public class PhoneHolder {
	public static String getPhone(Context context) {
		try {
			FileInputStream fis = context.openFileInput("phone_file");
			StringWriter sw = new StringWriter();
			IoUtil.ioAndClose(new InputStreamReader(fis), sw);
			return sw.toString();
		} catch (FileNotFoundException e) {
			// no phone saved yet
		} catch (IOException e) {
			Log.e("phoneHolder", "io error", e);
		}
		// An empty result does not tell callers whether no phone was saved or the read failed.
		return "";
	}

	public static void savePhone(Context context, String phone) {
		FileOutputStream fos;
		try {
			// MODE_PRIVATE replaces the previously saved phone instead of appending to it.
			fos = context.openFileOutput("phone_file", Context.MODE_PRIVATE);
			IoUtil.ioAndClose(new StringReader(phone), new OutputStreamWriter(fos));
		} catch (FileNotFoundException e) {
			Log.e("phoneHolder", "io error", e);
		} catch (IOException e) {
			Log.e("phoneHolder", "io error", e);
		}

	}
}
