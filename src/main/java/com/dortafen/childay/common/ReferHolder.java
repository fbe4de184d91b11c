/*
 * Stores a ReferEnum in a private app file as its integer value in text form and reads it back
 * through ReferEnum.valueOf. For example, a value of 3 is written as the text "3" and parsed back
 * with Integer.valueOf. Checked failures are logged rather than thrown.
 */
package com.dortafen.childay.common;

import android.content.Context;
import android.util.Log;

import com.dortafen.childay.biz.enums.ReferEnum;
import com.dortafen.childay.util.IoUtil;
import com.dortafen.childay.util.StringUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;

public class ReferHolder {
	private static final String REFER_FILE = "refer_file";

	private static final String TAG = ReferHolder.class.getSimpleName();

	/**
	 * Returns null when the file is missing, empty or not a valid integer; every such error is
	 * logged and swallowed instead of reaching the caller.
	 */
	public static ReferEnum getRefer(Context context) {
		ReferEnum referEnum = null;
		try {
			FileInputStream fis = context.openFileInput(REFER_FILE);
			StringWriter stringWriter = new StringWriter();
			IoUtil.ioAndClose(new InputStreamReader(fis), stringWriter);
			String value = stringWriter.toString();
			if (StringUtil.isEmpty(value)) {
				return null;
			}
			referEnum = ReferEnum.valueOf(Integer.valueOf(value));
		} catch (FileNotFoundException e) {
			Log.e(TAG, "file not found error", e);
		} catch (IOException e) {
			Log.e(TAG, "io error", e);
		} catch (Exception e) {
			Log.e(TAG, "error", e);
		}
		return referEnum;
	}

	public static void saveRefer(Context context, ReferEnum refer) {
		try {
			// MODE_PRIVATE replaces any earlier content, so the file only ever holds the last
			// saved value.
			FileOutputStream fos = context.openFileOutput(REFER_FILE,
					context.MODE_PRIVATE);
			IoUtil.ioAndClose(new StringReader(String.valueOf(refer.getValue())),
					new OutputStreamWriter(fos));
		} catch (FileNotFoundException e) {
			Log.e(TAG, "file not found error", e);
		} catch (IOException e) {
			Log.e(TAG, "io error", e);
		}
	}
}
