package com.dortafen.childay.activities.common;

/**
 * sub activity start request codes.
 */

public interface ActivityRequestCodes {
	/**
	 * Values must stay distinct so onActivityResult can tell callers apart; the numbering is not
	 * in order, for example 4 comes before 3.
	 */
	public static final int TAKE_PIC_REQUEST_CODE = 1;//camera
	public static final int TAKE_PHONE_REQUEST_CODE = 2;//takePhone
	public static final int PHONE_ALBUM = 4;//photo album
	public static final int USER_CENTER_DETAIL = 3;//person center detail
	public static final int USER_CENTER_EDIT = 5;//person center detail edit
	public static final int USER_CUT_PIC = 6;//user pic cuting
	public static final int SETUP_LOCATION = 10;//setup location,gps or net work
	public static final int SETUP_LOCATION_IGNORE = 11;//ignore location no setup.
	public static final int SETUP_RETRY = 12;//retry if setup location fails. 
	/**
	 * Third-party login.
	 */
	public static final int COOPER_LOGIN = 20;//第三方登录
	/**
	 * Nickname binding for a third-party account.
	 */
	public static final int BIND_USER_NICK = 30;//绑定第三方账号用户昵称
	
	/**
	 * subactivity return code.
	 */
	public interface ResultCode{
		public static final int ITEM_DELETE = 1;
		public static final int ITEM_MARK_SELLED = 2;
		public static final int ITEM_EDIT = 3;
	}
	
	/**
	 * subactivity return code
	 */
	public interface Comment{
		public static final int COMMENT_PUBLISH = 1;
		public static final int COMMENT_EDIT = 2;
		public static final int COMMENT_DELETE = 3;
	}
}
