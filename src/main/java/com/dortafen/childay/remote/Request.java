/*
 * Describes one remote call: a fixed URL and method, ordered text parameters, binary items, an
 * optional session id and an optional upload progress callback. HttpRemoteManager reads these
 * fields to build the HTTP request.
 */
package com.dortafen.childay.remote;

import com.dortafen.childay.common.ProgressCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次远程请求: 地址, GET 或 POST, 文本参数, 二进制项, session 和上传进度回调
 */
public class Request implements Cloneable {

	private final String url;

	private final boolean post;

	/**
	 * Each entry is {name, value}; order is kept and repeated names are allowed.
	 */
	private List<String[]> parameters = new ArrayList<String[]>();

	private List<BinaryItem> binaryItems = new ArrayList<BinaryItem>();

	private String sessionId;

	private ProgressCallback uploadFileCallback;

	public Request(String url, boolean post) {
		this.url = url;
		this.post = post;
	}

	/**
	 * 值按文本保存, null 值不加入
	 */
	public void addParameter(String name, Object value) {
		if (value != null) {
			// Non-string values are stored through String.valueOf; for example, the integer 12 is
			// stored as "12".
			parameters.add(new String[] { name, String.valueOf(value) });
		}
	}

	public void addBinaryItem(String name, byte[] data) {
		binaryItems.add(new BinaryItem(name, data));
	}

	public List<BinaryItem> getBinaryItems() {
		return binaryItems;
	}

	public List<String[]> getParameters() {
		return parameters;
	}

	public String getSessionId() {
		return sessionId;
	}

	public ProgressCallback getUploadFileCallback() {
		return uploadFileCallback;
	}

	public String getUrl() {
		return url;
	}

	public boolean isPost() {
		return post;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setUploadFileCallback(ProgressCallback uploadFileCallback) {
		this.uploadFileCallback = uploadFileCallback;
	}

	@Override
	public Request clone() {
		try {
			Request request = (Request) super.clone();
			// The lists are copied, so adding parameters or items to the clone does not change the
			// original; the arrays and items inside are shared.
			request.parameters = new ArrayList<String[]>(parameters);
			request.binaryItems = new ArrayList<BinaryItem>(binaryItems);
			return request;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		// 只列出参数名, 不记录电话号码等参数值
		StringBuilder sb = new StringBuilder(post ? "POST " : "GET ").append(url).append(" {");
		for (String[] parameter : parameters) {
			sb.append(parameter[0]).append(", ");
		}
		for (BinaryItem item : binaryItems) {
			sb.append(item.name).append("=<").append(item.data.length).append(" bytes>, ");
		}
		return sb.append("sessionId present=").append(sessionId != null).append('}').toString();
	}
}
