/*
 * Logs the user in to a partner account chosen by the launching intent's flags, then saves the
 * binding and returns to the caller. doLogin checks the fields, posts a login action with the
 * refer value and shows a progress dialog. onDismiss reads the reply when that dialog closes. On
 * success it stores the partner user name and password with the logged-in user's id through
 * BindUserHolder and returns SUCCESS. The user can instead skip, which returns IGNORE. Both
 * outcomes are sent as RESULT_OK, with the LoginResult value in the result intent's flags.
 */
package com.dortafen.childay.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dortafen.childay.R;
import com.dortafen.childay.activities.common.BaseActivity;
import com.dortafen.childay.activities.common.ThreadHelper;
import com.dortafen.childay.biz.CooperationUserDO;
import com.dortafen.childay.biz.enums.ReferEnum;
import com.dortafen.childay.common.BindUserHolder;
import com.dortafen.childay.config.Config;
import com.dortafen.childay.remote.RemoteManager;
import com.dortafen.childay.remote.Request;
import com.dortafen.childay.remote.Response;
import com.dortafen.childay.util.CollectionUtil;
import com.dortafen.childay.util.JsonUtil;
import com.dortafen.childay.util.StringUtil;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class CooperationLoginActivity extends BaseActivity implements
		DialogInterface.OnDismissListener {
	/**
	 * Outcome codes carried in the result intent's flags. valueOf(int) maps a code back and gives
	 * null for an unknown one, e.g. 2 gives SUCCESS and 4 gives null.
	 */
	public static enum LoginResult {
		NOT_LOGIN(1), SUCCESS(2), IGNORE(3);
		private final int flag;

		LoginResult(int flag) {
			this.flag = flag;
		}

		public static LoginResult valueOf(int value) {
			for (LoginResult loginResult : LoginResult.values()) {
				if (loginResult.getValue() == value) {
					return loginResult;
				}
			}
			return null;
		}

		public int getValue() {
			return this.flag;
		}
	}

	private EditText userNameText;

	private EditText pswText;

	/**
	 * Last reply read in onDismiss, kept in a field between login attempts.
	 */
	private Response response;

	private Future<Response> responseFuture;
	/**
	 * Partner chosen from the intent flags in onCreate. Its value is sent with the login, its
	 * refer goes into the binding and its title into the heading.
	 */
	private ReferEnum referEnum;
	private TextView titleTextView;

	/**
	 * Shown when there is no reply, or when a failed reply has no msg.
	 */
	private static final String DEFAULT_MSG = "网络错误，请重试";

	public void handleIgnore(View view) {
		doIgnore();
	}

	/**
	 * Skipping login still ends with RESULT_OK; the IGNORE flag marks that no binding was made.
	 */
	private void doIgnore() {
		Intent data = new Intent();
		data.setFlags(LoginResult.IGNORE.getValue());
		setResult(RESULT_OK, data);
		finish();
	}

	private void doLogin() {
		String userName = getUserName();
		String password = getPassword();
		// The user name must not be blank and the password must not be empty, and each is at most
		// 100 characters. The first failing check toasts and stops.
		if (StringUtil.isBlank(userName)) {
			toastLong(R.string.coopertion_login_input_your_user_name_empty);
			return;
		} else if (userName.length() > 100) {
			toastLong(R.string.coopertion_login_input_your_user_name_range);
			return;
		} else if (StringUtil.isEmpty(password)) {
			toastLong(R.string.coopertion_login_input_your_password_empty);
			return;
		} else if (password.length() > 100) {
			toastLong(R.string.coopertion_login_input_your_password_range);
			return;
		}
		Map<String, Object> parameterMap = CollectionUtil.newHashMap();

		parameterMap.put("actionTarget", "cooperationAction");
		parameterMap.put("actionEvent", "login");
		parameterMap.put("userName", userName);
		parameterMap.put("password", password);
		parameterMap.put("refer", referEnum.getValue());

		// The login goes as a query request from the full-feature manager to the configured post
		// URL, with the session id and each parameter as a string.
		Request request = RemoteManager.getFullFeatureRemoteManager()
				.createQueryRequest(
						Config.getConfig().getProperty(
								"childay.url.post"));

		childayApplication.appendSessionId(request);

		for (Map.Entry<String, Object> entry : parameterMap.entrySet()) {

			request.addParameter(entry.getKey(),
					StringUtil.toString(entry.getValue()));
		}
		ProgressDialog progressDialog = showProgressDialog(R.string.app_up_data);

		progressDialog.setOnDismissListener(this);

		responseFuture = childayApplication.asyInvoke(new ThreadHelper(
				progressDialog, request));
	}

	private String getUserName() {
		return this.userNameText.getText().toString();
	}

	private String getPassword() {
		return this.pswText.getText().toString();
	}

	/**
	 * Future.get waits for the login. If there is no future, or no reply after an interrupt or
	 * failure, the retry-or-skip dialog shows the default message.
	 */
	public void onDismiss(DialogInterface dialog) {

		try {
			if (responseFuture == null) {
				alertDialog(DEFAULT_MSG);
				return;
			}
			response = responseFuture.get();
		} catch (InterruptedException e) {
			logError(e.toString(), e);
		} catch (ExecutionException e) {
			logError(e.toString(), e);
		}
		if (response == null) {
			alertDialog(DEFAULT_MSG);
		} else {
			if (response.isSuccess()) {
				// The binding pairs the partner's refer with the logged-in user id and the entered
				// credentials, read again from the fields.
				CooperationUserDO cooperationUserDO = new CooperationUserDO(referEnum.getRefer());
				
				cooperationUserDO.setBaibutaoId(childayApplication.getLoginUserId());
				cooperationUserDO.setCooperUserName(getUserName());
				cooperationUserDO.setCooperPassWord(getPassword());
				
				BindUserHolder.bindUser(this, cooperationUserDO);
				Intent data = new Intent();
				data.setFlags(LoginResult.SUCCESS.getValue());
				setResult(RESULT_OK, data);
				toastShort("绑定成功");
				finish();
			} else {
				// The failure text comes from the msg key of the reply model, falling back to the
				// default message.
				JSONObject resultJsonObject = (JSONObject) response.getModel();
				String msg = JsonUtil.getString(resultJsonObject, "msg",
						DEFAULT_MSG);
				alertDialog(msg);
			}
		}

	}

	/**
	 * Non-cancelable prompt: retry closes it so the user can edit and try again, and skip closes
	 * it and leaves with IGNORE.
	 */
	private void alertDialog(String message) {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.app_label_opt)).setCancelable(false)
				.setMessage(message)
				.setPositiveButton(
						getString(R.string.coopertion_login_retry),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						})
				.setNegativeButton(
						getString(R.string.coopertion_login_ignore_label),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								doIgnore();
							}
						}).show();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cooperation_login);

		this.titleTextView = (TextView) this
				.findViewById(R.id.coopertion_login_label_title);

		this.userNameText = (EditText) this
				.findViewById(R.id.coopertion_user_name);

		this.pswText = (EditText) this.findViewById(R.id.coopertion_psw);
		// The partner is taken from the launch intent's flags, and its title is appended to the
		// layout's title text.
		int flag = getIntent().getFlags();
		this.referEnum = ReferEnum.valueOf(flag);

		this.titleTextView
				.setText(this.titleTextView.getText() + referEnum.getTitle());
	}

	public void handleLogin(View view) {
		doLogin();
	}

	/* 捕获返回键 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks whether to cancel the login and publish directly. Confirming leaves with
		// IGNORE, and the other button just closes the prompt.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.app_label_opt))
					.setCancelable(false)
					.setMessage("是否取消登录，返回直接发布？ ")
					.setPositiveButton(getString(R.string.app_btn_label_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									doIgnore();
								}
							})
					.setNegativeButton(getString(R.string.app_btn_label_canel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
			return true;
		} // 是否触发按键为back键
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
