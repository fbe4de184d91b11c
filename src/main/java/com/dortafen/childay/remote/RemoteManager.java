/*
 * The base for remote calls, with static accessors that return the manager to use. Every accessor
 * wraps the single HttpRemoteManager: two return it directly, and two return a new
 * AutoLoginRemoteManager around it. Subclasses build GET or POST requests and execute them.
 */
package com.dortafen.childay.remote;

import android.content.Context;

import com.dortafen.childay.androidext.ChildayApplication;
import com.dortafen.childay.remote.proxy.AutoLoginRemoteManager;

/**
 * 远程调用: 建立请求并执行; execute 从不抛出异常, 也从不返回 null
 */
public abstract class RemoteManager {

	/**
	 * Set by init from the application context; the cast assumes the context passed in is the
	 * ChildayApplication.
	 */
	protected static ChildayApplication childayApplication;

	/**
	 * A single shared instance that every accessor returns or wraps.
	 */
	private static final RemoteManager HTTP_REMOTE_MANAGER = new HttpRemoteManager();

	public static void init(Context context) {
		childayApplication = (ChildayApplication) context;
	}

	/**
	 * 请求只发送一次
	 */
	public static RemoteManager getSecurityRemoteManager() {
		return HTTP_REMOTE_MANAGER;
	}

	public static RemoteManager getPostOnceRemoteManager() {
		return HTTP_REMOTE_MANAGER;
	}

	/**
	 * 未登录(-30)时自动重新登录并重发一次
	 */
	public static RemoteManager getFullFeatureRemoteManager() {
		// A new wrapper is created on each call.
		return new AutoLoginRemoteManager(HTTP_REMOTE_MANAGER);
	}

	public static RemoteManager getAutoLoginSecurityRemoteManager() {
		return new AutoLoginRemoteManager(HTTP_REMOTE_MANAGER);
	}

	public abstract Request createPostRequest(String url);

	public abstract Request createQueryRequest(String url);

	public abstract Response execute(Request request);
}
