/*
 * Runs item actions on the server behind a progress dialog. markSelled and delete build a POST
 * request to the configured childay.url.post with an action target, an event and the item id.
 * operate then shows the dialog and hands the network work to the application's asyCall. That task
 * adds the session id, executes the request and passes the response to the dialog callback, which
 * dismisses the dialog and calls the caller's FinishCallBack.
 */
package com.dortafen.childay.biz;

import android.app.Activity;
import android.app.ProgressDialog;

import com.dortafen.childay.R;
import com.dortafen.childay.androidext.ChildayApplication;
import com.dortafen.childay.config.Config;
import com.dortafen.childay.remote.RemoteManager;
import com.dortafen.childay.remote.Request;
import com.dortafen.childay.remote.Response;

/**
 * 物品的各种操作器
 */
public class ItemOperator {
	
	/**
	 * Two-phase callback: onStart must run before onFinish, since onFinish dismisses the dialog
	 * that onStart creates.
	 */
	private interface ItemOperatorCallBack {
		void onStart();
		void onFinish(Response response);
	}
	
	/**
	 * Static nested class with no reference to ItemOperator. The dialog is created on the activity
	 * passed in.
	 */
	private static class ProcessItemOperatorCallBack implements ItemOperatorCallBack {
		
		private Activity activity;
		private String message;
		private FinishCallBack finishCallBack;
		private ProgressDialog progressDialog;

		public ProcessItemOperatorCallBack(Activity activity, String message,
				FinishCallBack finishCallBack) {
			super();
			this.activity = activity;
			this.message = message;
			this.finishCallBack = finishCallBack;
		}

		private ProgressDialog showProcessDlg() {
			// The dialog title is the app name resource, and the body is the caller's message.
			String appName = activity.getResources().getString(R.string.app_name);
			return ProgressDialog.show(activity, appName, message);
		}

		@Override
		public void onFinish(Response response) {
			this.progressDialog.dismiss();
			// The caller's callback may be null; the dialog is dismissed either way.
			if (finishCallBack != null) {
	            finishCallBack.onFinish(response);
			}
		}

		@Override
		public void onStart() {
			this.progressDialog = showProcessDlg();
		}
	}
	
	public interface FinishCallBack {
		void onFinish(Response response);
	}
	
	/**
	 * 标记物品为已经销售
	 * @param id 物品ID
	 * @param activity 当前应用上下文环境
	 * @param message 提示消息
	 * @param callBack 处理完成后回调接口
	 */
	public static void markSelled(long id, Activity activity, String message, FinishCallBack callBack) {
		String url = Config.getConfig().getProperty("childay.url.post");
        Request request = RemoteManager.getFullFeatureRemoteManager()
                .createPostRequest(url);
        // Same parameters as delete except actionEvent, which is sellItem here and delItem there.
        request.addParameter("actionTarget", "itemAction");
        request.addParameter("actionEvent", "sellItem");
        request.addParameter("id", id);
        operate(request, activity, message, callBack);
	}
	
	/**
	 * 删除物品
	 * @param id 物品ID
	 * @param activity 当前应用上下文环境
	 * @param message 提示消息
	 * @param callBack 处理完成后回调接口
	 */
	public static void delete(long id, Activity activity, String message, FinishCallBack callBack) {
		String url = Config.getConfig().getProperty("childay.url.post");
        Request request = RemoteManager.getFullFeatureRemoteManager()
                .createPostRequest(url);
        request.addParameter("actionTarget", "itemAction");
        request.addParameter("actionEvent", "delItem");
        request.addParameter("id", id);
        operate(request, activity, message, callBack);
	}
	
	/**
	 * Also usable with any other prepared request. The activity's application must be a
	 * ChildayApplication, otherwise the cast throws ClassCastException.
	 */
	public static void operate(final Request request, Activity activity, String message, FinishCallBack callBack) {
		final ChildayApplication childayApplication = (ChildayApplication) activity
				.getApplication();
		final ProcessItemOperatorCallBack processItemOperatorCallBack = new ProcessItemOperatorCallBack(
				activity, message, callBack);
		// The dialog is shown on the calling thread before the task is handed to asyCall, so it is
		// already visible when the request starts.
		processItemOperatorCallBack.onStart();
		childayApplication.asyCall(new Runnable() {
			
			@Override
			public void run() {
				RemoteManager remoteManager = RemoteManager
                		.getFullFeatureRemoteManager();
                // The session id is added inside the task, right before execution, not when the
                // request is built.
                childayApplication.appendSessionId(request);
                Response response = remoteManager.execute(request);
                // Whatever execute returns goes to the callback, and onFinish runs on the thread
                // asyCall uses for this task.
                processItemOperatorCallBack.onFinish(response);
			}
		});
	}
}
