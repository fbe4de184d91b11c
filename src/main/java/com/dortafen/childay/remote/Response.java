/*
 * Holds the immutable result of a remote call: a numeric code, an optional message, a session id
 * and a model object. getMessage supplies readable text for known codes, and isSuccess checks for
 * the SUCCESS code.
 */
package com.dortafen.childay.remote;

import com.dortafen.childay.common.MessageCodes;

/**
 * 远程调用结果: code 为 0 表示成功, model 为服务器返回的 JSONObject
 */
public class Response {

	private final int code;

	private final String message;

	private final String sessionId;

	/**
	 * From HttpRemoteManager this is a JSONObject or null.
	 */
	private final Object model;

	public Response(int code, String message, String sessionId, Object model) {
		this.code = code;
		this.message = message;
		this.sessionId = sessionId;
		this.model = model;
	}

	public int getCode() {
		return code;
	}

	/**
	 * 服务器没有给出消息时, 按 code 给出可读的消息, 从不为 null
	 */
	public String getMessage() {
		// An empty message counts as missing and falls through to the text for its code.
		if (message != null && message.length() > 0) {
			return message;
		}
		switch (code) {
		case MessageCodes.SUCCESS:
			return "成功";
		case MessageCodes.CONNECT_FAILED:
			return "网络连接失败";
		case MessageCodes.JSON_PARSE_FAILED:
			return "服务器返回的数据无法解析";
		case MessageCodes.USER_NOT_LOGIN:
			return "用户未登录";
		case MessageCodes.SSID_NOT_EXIST:
			return "SIM卡未注册";
		default:
			return "未知错误(" + code + ")";
		}
	}

	public Object getModel() {
		return model;
	}

	public String getSessionId() {
		return sessionId;
	}

	public boolean isSuccess() {
		return code == MessageCodes.SUCCESS;
	}

	@Override
	public String toString() {
		// Uses getMessage, so the fallback text appears when the server sent no message.
		return "Response [code=" + code + ", message=" + getMessage() + ", model=" + model + "]";
	}
}
