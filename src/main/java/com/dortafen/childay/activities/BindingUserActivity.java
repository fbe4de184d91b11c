/*
 * Lets the user set a nickname and sends it to the server. handleSubmit checks the text: it must
 * be non-empty, 2 to 20 characters long and free of every entry in SPECIAL_CHARACTERS. It then
 * builds updateNick parameters and passes them to request2Server, which posts them in the
 * background behind a progress dialog and keeps the Future. Because the activity is that dialog's
 * dismiss listener, onDismiss reads the Future when the dialog closes. On success it stores the
 * nick in the application and returns RESULT_OK once the user closes the alert.
 */
package com.dortafen.childay.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dortafen.childay.R;
import com.dortafen.childay.activities.common.BaseActivity;
import com.dortafen.childay.activities.common.ThreadHelper;
import com.dortafen.childay.common.Tuple;
import com.dortafen.childay.config.Config;
import com.dortafen.childay.remote.RemoteManager;
import com.dortafen.childay.remote.Request;
import com.dortafen.childay.remote.Response;
import com.dortafen.childay.util.CollectionUtil;
import com.dortafen.childay.util.StringUtil;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * @Description: 绑定用户昵称
 */
public class BindingUserActivity extends BaseActivity implements DialogInterface.OnDismissListener {
	/**
	 * Searched in array order, so the first entry found is the one reported: for "a(b#", "#" is
	 * reported because it comes before "(".
	 */
	private static final String[] SPECIAL_CHARACTERS = new String[] { "~", "`", "!", "#", "$", "%", "^", "*", "(", ")",
			"+", "=", "{", "}", "[", "]", "|", "\\", ":", ";", ",", ".", "?", "/", ",", "<", ">", "&", "\"", "'" };

	private EditText nickEditText;
	/**
	 * Stays null until the first submit; onDismiss returns early while it is null.
	 */
	private Future<Response> responseFuture;
	/**
	 * Kept so onDismiss can store exactly the nick that was sent, not whatever the field holds
	 * later.
	 */
	private String nickFromEditTextStr;

	/**
	 * <p>
	 * 判断是否有特殊字符
	 * </p>
	 * @param nickName
	 * @return 返回的是二元组
	 *         <ul>
	 *         <li>第一元是真假</li>
	 *         <li>如果第一元是真, 第二元是找到的特殊字符</li>
	 *         </ul>
	 */
	private Tuple.Tuple2<Boolean, String> hasSpecialChar(String nickName) {
		// Becomes true at the first match; the break right after the flip means it is flipped only
		// once.
		boolean flag = false;
		String current = null;
		for (String sc : SPECIAL_CHARACTERS) {
			int pos = nickName.indexOf(sc);
			if (pos >= 0) {
				current = sc;
				flag = !flag;
				break;
			}
		}
		// With no match the result is (false, null).
		return Tuple.tuple(flag, current);
	}

	/**
	 * <p>
	 * Request to server
	 * </p>
	 * @param url
	 * @param param
	 */
	@SuppressWarnings("unchecked")
	private void request2Server(String url, Map<String, Object> param) {
		// The session id and each parameter, turned into a string, are added before the request is
		// handed to the worker.
		Request request = RemoteManager.getPostOnceRemoteManager().createPostRequest(url);
		childayApplication.appendSessionId(request);
		for (Map.Entry<String, Object> entry : param.entrySet()) {
			request.addParameter(entry.getKey(), StringUtil.toString(entry.getValue()));
		}
		// 请求服务端
		ProgressDialog progressDialog = showProgressDialog(R.string.app_up_data);
		// Registering this activity here is what routes the background result to onDismiss.
		progressDialog.setOnDismissListener(this);
		ThreadHelper th = new ThreadHelper(progressDialog, request);
		// The Future is not waited on here; onDismiss reads it after the dialog closes.
		responseFuture = childayApplication.asyInvoke(th);
	}

	/**
	 * <p>
	 * 按钮事件, 提交昵称
	 * </p>
	 * @param view
	 */
	@SuppressWarnings("unused")
	public void handleSubmit(View view) {
		this.nickFromEditTextStr = nickEditText.getText().toString();
		if (StringUtil.isEmpty(this.nickFromEditTextStr)) {
			toastLong(R.string.binding_user_nick_empty);
			return;
		} else if (!(nickFromEditTextStr.length() >= 2 && nickFromEditTextStr.length() <= 20)) {
			toastLong(String.format(getString(R.string.binding_user_nick_length_warn), "2-20"));
			return;
		}
		// 判断特殊字符
		Tuple.Tuple2<Boolean, String> hasSpecialCharResult = hasSpecialChar(this.nickFromEditTextStr);
		// Only a true first element guarantees that the second holds the offending character for
		// the message.
		if (hasSpecialCharResult._1() == true) {
			toastLong(String.format(getString(R.string.binding_user_nick_special_chars), hasSpecialCharResult._2()));
			return;
		}
		Map<String, Object> param = CollectionUtil.newHashMap();
		String childayServerPostURL = Config.getConfig().getProperty("childay.url.post");
		param.put("actionTarget", "userAction");
		param.put("actionEvent", "updateNick");
		param.put("nick", this.nickFromEditTextStr);
		request2Server(childayServerPostURL, param);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binding_user);
		this.nickEditText = (EditText) findViewById(R.id.binding_user_nick);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		Response response = null;
		try {
			if (responseFuture == null) {
				return;
			}
			// get() blocks until the task ends; an interrupt or a task failure is only logged and
			// leaves response null, so nothing further happens.
			response = responseFuture.get();
		} catch (InterruptedException e) {
			logError(e.toString(), e);
		} catch (ExecutionException e) {
			logError(e.toString(), e);
		}
		if (response == null) {
			return;
		}
		if (response.isSuccess()) {
			// This is the nick from the last submit, which is the one the server accepted.
			childayApplication.setNick(this.nickFromEditTextStr);
			alert(getString(R.string.binding_user_nick_success_msg), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					// The result carries no extras; the caller only learns that binding succeeded.
					BindingUserActivity.this.setResult(RESULT_OK, intent);
					BindingUserActivity.this.finish();
				}
			});
		} else {
			toastLong(response.getMessage());
		}
	}
}
