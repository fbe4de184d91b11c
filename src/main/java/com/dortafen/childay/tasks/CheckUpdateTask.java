/*
 * Runs off the UI thread and asks the server whether a newer version exists. When one does, it
 * marks messageHelper and posts the update dialog to the UI thread through the handler. Both
 * dialog buttons finish the activity, either after opening the download URL or after opening the
 * navigation screen.
 */
package com.dortafen.childay.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.dortafen.childay.activities.NavigationActivity;
import com.dortafen.childay.androidext.ChildayApplication;
import com.dortafen.childay.config.Config;
import com.dortafen.childay.remote.RemoteManager;
import com.dortafen.childay.remote.Request;
import com.dortafen.childay.remote.Response;
import com.dortafen.childay.tasks.message.MessageHelper;
import com.dortafen.childay.util.JsonUtil;

import org.json.JSONObject;

/**
 * 检查新版本: 有新版本时占用欢迎页(messageHelper 置为 true)并弹出更新对话框;
 * 没有新版本或检查失败时什么也不做, 欢迎页自行跳转.
 */
public class CheckUpdateTask implements Runnable {

	private ChildayApplication childayApplication;
	private Activity activity;
	private Handler handler;
	private MessageHelper messageHelper;

	public CheckUpdateTask(ChildayApplication childayApplication, Activity activity, Handler handler,
			MessageHelper messageHelper) {
		this.childayApplication = childayApplication;
		this.activity = activity;
		this.handler = handler;
		this.messageHelper = messageHelper;
	}

	@Override
	public void run() {
		// The auto-login manager is used so that a not-logged-in reply is retried once after
		// logging in.
		RemoteManager remoteManager = RemoteManager.getFullFeatureRemoteManager();
		Request request = remoteManager.createQueryRequest(Config.getConfig().getProperty(
				"childay.url.check.update"));
		// Null version values are dropped by addParameter and are not sent.
		request.addParameter("versionCode", childayApplication.getVersionCode());
		request.addParameter("versionName", childayApplication.getVersionName());
		Response response = remoteManager.execute(request);
		if (!response.isSuccess()) {
			Log.w("check update", response.getMessage());
			return;
		}
		final JSONObject data = JsonUtil.getJSONObject((JSONObject) response.getModel(), "data");
		// 欢迎页已结束时(本线程被中断)不再弹出
		if (data == null || !data.optBoolean("hasNewVersion") || Thread.currentThread().isInterrupted()) {
			return;
		}
		// Set before the dialog is posted, so the flag is already true by the time the dialog
		// shows.
		messageHelper.set(true);
		// AlertDialog must be built on the thread that owns the handler, not on this worker
		// thread.
		handler.post(new Runnable() {
			public void run() {
				showUpdateDialog(data);
			}
		});
	}

	private void showUpdateDialog(JSONObject data) {
		final String url = JsonUtil.getString(data, "url", "");
		// A missing url, versionName or description defaults to an empty string.
		new AlertDialog.Builder(activity)
				.setTitle("发现新版本 " + JsonUtil.getString(data, "versionName", ""))
				.setMessage(JsonUtil.getString(data, "description", ""))
				.setCancelable(false)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						activity.finish();
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(activity, NavigationActivity.class));
						activity.finish();
					}
				}).show();
	}
}
