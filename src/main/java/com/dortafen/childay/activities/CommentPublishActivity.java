/*
 * Lets the user write a comment of at most 140 characters on one item and post it. A counter shows
 * how many characters remain and warns once the limit is passed. handleSubmit checks the text and
 * that the user has a nick. Without a nick it sends the user to BindingUserActivity first and
 * resubmits when that returns RESULT_OK. The reply is read in onDismiss when the progress dialog
 * closes, and a success finishes with RESULT_OK.
 */
package com.dortafen.childay.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dortafen.childay.R;
import com.dortafen.childay.activities.common.ActivityRequestCodes;
import com.dortafen.childay.activities.common.BaseActivity;
import com.dortafen.childay.activities.common.ThreadHelper;
import com.dortafen.childay.biz.enums.CommentTypeEnum;
import com.dortafen.childay.config.Config;
import com.dortafen.childay.remote.RemoteManager;
import com.dortafen.childay.remote.Request;
import com.dortafen.childay.remote.Response;
import com.dortafen.childay.util.CollectionUtil;
import com.dortafen.childay.util.StringUtil;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class CommentPublishActivity extends BaseActivity implements  DialogInterface.OnDismissListener {
	/**
	 * Set by request2Server and read in onDismiss; it is null until the first submit.
	 */
	private Future<Response> responseFuture;

	private long itemId;

	private EditText contentEditText;

	/**
	 * Upper bound in characters, used both by the counter and by the submit check.
	 */
	private final int LIMIT_WORD = 140;

	private TextView wordTextView;
	
	/**
	 * Shows 140 remaining at start and recounts after every edit.
	 */
	private void initData(){
		setWord(0);
		contentEditText.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			public void afterTextChanged(Editable s) {
				setWord(s.length());
				
			}
		});
	}
	/**
	 * Remaining characters are LIMIT_WORD minus count, e.g. 100 typed gives 40. At 150 the result
	 * is -10, so the over-limit text is formatted with 10 and also toasted, on every edit while
	 * the text stays over.
	 */
	private void setWord(int count){
		int ret = LIMIT_WORD - count;
		if(ret < 0){
			String message = String.format(getString(R.string.comment_content_range_word),-ret);
			toastLong(message);
			wordTextView.setText(message);
		}else{
			wordTextView
			.setText(String
					.format(getString(R.string.comment_publish_word_tv_label),
							ret));
		}
	}
	/**
	 * Future.get waits for the post to finish; an interrupt or failure leaves response null, and
	 * nothing is shown. On success, RESULT_OK with the empty intent lets the caller reload.
	 */
	public void onDismiss(DialogInterface dialog) {
		Response response = null;
		try {
			if (responseFuture == null) {
				return;
			}
			response = responseFuture.get();
		} catch (InterruptedException e) {
			logError(e.toString(), e);
		} catch (ExecutionException e) {
			logError(e.toString(), e);
		}
		if (response != null) {
			if (response.isSuccess()) {
				toastShort(getString(
						R.string.comment_publish_success_msg));
				Intent data = new Intent();
				setResult(RESULT_OK, data);
				finish();
			} else {
				toastLong(response.getMessage());
			}
		}

	}
	private void request2Server(
			String postUrl,
			Map<String, Object> parameterMap) {
		Request request = RemoteManager
				.getPostOnceRemoteManager().createPostRequest(
						postUrl);

		childayApplication.appendSessionId(request);

		for (Map.Entry<String, Object> entry : parameterMap
				.entrySet()) {

			request.addParameter(entry.getKey(),
					StringUtil.toString(entry.getValue()));
		}
		ProgressDialog progressDialog = showProgressDialog(R.string.app_up_data);
		
		// This activity reads the reply in onDismiss when the progress dialog closes.
		progressDialog.setOnDismissListener(this);

		responseFuture = childayApplication
				.asyInvoke(new ThreadHelper(
						progressDialog, request));

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
			// Once a nick has been bound, the same text is submitted again.
			case ActivityRequestCodes.BIND_USER_NICK:
				if(resultCode == RESULT_OK){
					handleSubmit(null);
				}
				break;
		}
	}
	public void handleSubmit(View view) {
		// 获取当前数据
		String content = this.contentEditText.getText().toString();

		// Empty text and text over the limit are rejected with a toast before any request is made.
		if (StringUtil.isEmpty(content)) {
			toastLong(R.string.comment_content_empty);
			return;
		} else if (content.length() > LIMIT_WORD) {
			toastLong(String.format(
					getString(R.string.comment_content_range), LIMIT_WORD));
			return;
		}
		// Without a nick, the user is sent to bind one first, and the submit resumes in
		// onActivityResult.
		if(!StringUtil.isNotEmpty(childayApplication.getNick())){
			
			Intent intent = new Intent(this,BindingUserActivity.class);
			
			this.startActivityForResult(intent, ActivityRequestCodes.BIND_USER_NICK);
			
			return;
		}

		Map<String, Object> parameterMap = CollectionUtil.newHashMap();

		String postUrl = Config.getConfig().getProperty(
				"childay.url.post");
		// Sends publishComment for itemId with the text and the NORMAL comment type.
		parameterMap.put("actionTarget", "itemCommentAction");
		parameterMap.put("actionEvent", "publishComment");
		parameterMap.put("itemId", itemId);
		parameterMap.put("content", content);
		parameterMap.put("type", CommentTypeEnum.NORMAL.getValue());

		request2Server(postUrl, parameterMap);

	}

	public void handleBack(View view) {
		finish();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.comment_publish);

		wordTextView = (TextView)this
				.findViewById(R.id.comment_publish_word);

		this.contentEditText = (EditText) this
				.findViewById(R.id.comment_publish_content);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// If the extra is missing, itemId stays 0.
			itemId = bundle.getLong("itemId", 0);
		}
		initData();
	}

	/* 捕获返回键 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press finishes without setting a result. Held repeats and other keys get
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			handleBack(null);
			return true;
		} // 是否触发按键为back键
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
