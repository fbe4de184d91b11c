package com.dortafen.childay.common;

/**
 * 常量接口
 */
public interface ResultCodes {
	/**
	 * 提交
	 */
	int PHONE_SAVE_SUBMIT = 1;
	/**
	 * 取消
	 */
	int PHONE_SAVE_CANCEL = 2;
}
