/*
 * Re-decodes a string by encoding it with one charset and decoding those bytes with another; empty
 * input comes back unchanged, and an unknown charset throws RuntimeException.
 */
package com.dortafen.childay.common;

import com.dortafen.childay.util.StringUtil;

import java.io.UnsupportedEncodingException;

public class EncodeUtil {

	public static String transCharset(String str, String fromCharset,
			String toCharset) {
		String newStr = str;
		if (!StringUtil.isEmpty(str)) {
			try {
				newStr = new String(str.getBytes(fromCharset), toCharset);
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
		return newStr;
	}
}
