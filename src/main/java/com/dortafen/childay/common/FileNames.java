/*
 * Names of private app files; BIND_USER_FILE backs BindUserHolder and CATEGORY_FILE backs
 * CategoryHolder.
 */
package com.dortafen.childay.common;

public interface FileNames {
	public static final String PHONE_FILE = "phone_file";
	public static final String LOCATION_FILE = "location_file";
	public static final String CATEGORY_FILE = "category_file";
	public static final String BIND_USER_FILE = "bind_user_file";

	public static final String REFER_FILE = "refer_file";

}
