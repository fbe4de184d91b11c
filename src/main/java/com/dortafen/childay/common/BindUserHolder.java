/*
 * Keeps the bound cooperation users in one private app file as a single string: entries are joined
 * by "%%%%", and each entry is refer and user name joined by "&&&&". bindUser reads the current
 * content, appends the user only when its refer is not already there, and rewrites the whole file.
 * getUserDOByRefer reads the same content and rebuilds the first matching entry, and clear deletes
 * the file. Read and write errors are logged rather than thrown, so a missing file reads as null
 * content.
 */
package com.dortafen.childay.common;

import android.content.Context;
import android.util.Log;

import com.dortafen.childay.biz.CooperationUserDO;
import com.dortafen.childay.util.IoUtil;
import com.dortafen.childay.util.StringUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

public class BindUserHolder {
	private static final String COOPERATION_TYPE_SPLIT = "%%%%";
	private static final String ATTRIBUTE_SPLIT = "&&&&";

	private static CooperationUserDO attribute2UserDO(String[] attributes) {
		// An entry without the attribute separator has one part and yields null.
		if (attributes.length < 2) {
			return null;
		}
		CooperationUserDO user = new CooperationUserDO(attributes[0]);
		user.setCooperUserName(attributes[1]);

		return user;
	}

	public static void bindUser(Context context, CooperationUserDO userDO) {
		try {
			String str = getContent(context);

			// The duplicate check ignores case, while getUserDOByRefer matches exactly; with "Ab"
			// stored, binding "ab" is skipped, yet looking up "ab" returns null.
			if (!hasCurrentUser(str, userDO)) {
				// MODE_PRIVATE replaces the file, so the merged string must hold every earlier
				// entry.
				FileOutputStream fos = context.openFileOutput(
						FileNames.BIND_USER_FILE, Context.MODE_PRIVATE);
				Reader in = new StringReader(merge(userDO, str));
				OutputStreamWriter writer = new OutputStreamWriter(fos);

				IoUtil.ioAndClose(in, writer);
			}

		} catch (FileNotFoundException e) {
			Log.e("BindUserHolder", "file not found error", e);
		} catch (IOException e) {
			Log.e("BindUserHolder", "io error", e);
		}
	}

	public static void clear(Context context) {
		context.deleteFile(FileNames.BIND_USER_FILE);
	}

	private static String getContent(Context context) {
		FileInputStream fis;
		try {
			fis = context.openFileInput(FileNames.BIND_USER_FILE);
			StringWriter sw = new StringWriter();

			InputStreamReader reader = new InputStreamReader(fis);
			IoUtil.ioAndClose(reader, sw);
			return sw.toString();
		} catch (FileNotFoundException e) {
			Log.e("BindUserHolder", "file not found error", e);
		} catch (IOException e) {
			Log.e("BindUserHolder", "io error", e);
		}

		// Reached when the file does not exist yet, as before the first bind, or when reading
		// failed.
		return null;
	}

	public static CooperationUserDO getUserDOByRefer(Context context,
			String refer) {
		String str = getContent(context);
		if (StringUtil.isNotEmpty(str)) {
			String[] typeStrs = str.split(COOPERATION_TYPE_SPLIT);
			for (String typeStr : typeStrs) {
				if (StringUtil.isNotEmpty(typeStr)) {
					String[] attributes = typeStr.split(ATTRIBUTE_SPLIT);
					// Only the first entry whose refer equals the argument exactly is returned.
					if (attributes[0].equals(refer)) {
						return attribute2UserDO(attributes);
					}
				}
			}

		}

		return null;
	}

	private static boolean hasCurrentUser(String str, CooperationUserDO userDO) {
		if (StringUtil.isEmpty(str)) {
			return false;
		}

		String[] typeStrs = str.split(COOPERATION_TYPE_SPLIT);
		for (String typeStr : typeStrs) {
			// split yields at least one element even for an empty piece, so index 0 is always
			// present.
			String refer = typeStr.split(ATTRIBUTE_SPLIT)[0];
			if (refer.equalsIgnoreCase(userDO.getRefer())) {
				return true;
			}
		}

		return false;
	}

	private static String merge(CooperationUserDO userDO, String str) {
		String u = userDO2Str(userDO);

		if (!StringUtil.isEmpty(str)) {
			// Existing "a&&&&x" plus a user with refer b and name y gives "a&&&&x%%%%b&&&&y".
			str = str + COOPERATION_TYPE_SPLIT + u;
		} else {
			str = u;
		}

		return str;
	}

	private static String userDO2Str(CooperationUserDO userDO) {
		StringBuilder sb = new StringBuilder();
		sb.append(userDO.getRefer()).append(ATTRIBUTE_SPLIT);
		sb.append(userDO.getCooperUserName());

		return sb.toString();
	}
}
