/*
 * Edits the text of an existing comment passed in as the "commentDO" extra. initData installs a
 * watcher that updates the remaining-character label on every change, then loads the comment's
 * text, which fires the watcher once. handleSubmit requires non-empty text within LIMIT_WORD
 * characters and a bound nickname, otherwise it opens BindingUserActivity. It then posts
 * updateComment with the comment id through request2Server, which shows a progress dialog and
 * keeps the Future. onDismiss reads that Future when the dialog closes and finishes with RESULT_OK
 * on success.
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
import com.dortafen.childay.activities.common.BaseActivity;
import com.dortafen.childay.activities.common.ThreadHelper;
import com.dortafen.childay.biz.CommentDO;
import com.dortafen.childay.config.Config;
import com.dortafen.childay.remote.RemoteManager;
import com.dortafen.childay.remote.Request;
import com.dortafen.childay.remote.Response;
import com.dortafen.childay.util.CollectionUtil;
import com.dortafen.childay.util.StringUtil;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class CommentEditActivity extends BaseActivity implements DialogInterface.OnDismissListener {
	/**
	 * Counted in Java chars; both the live label and the submit check use it.
	 */
	private final int LIMIT_WORD = 140;

	private EditText contentEditText;
	private TextView wordTextView;
	/**
	 * Null until the first submit; onDismiss returns early while it is null.
	 */
	private Future<Response> responseFuture;

	/**
	 * Needed by initData, which reads its content at once, and by handleSubmit, which sends its
	 * id.
	 */
	private CommentDO commentDO;

	private void initData() {
		// The watcher is added before setText so the initial content sets the label too: a
		// 100-character comment shows 40 remaining.
		contentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setWord(s.length());
			}
		});
		contentEditText.setText(commentDO.getContent());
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
		Request request = RemoteManager.getPostOnceRemoteManager().createPostRequest(url);
		childayApplication.appendSessionId(request);
		for (Map.Entry<String, Object> entry : param.entrySet()) {
			request.addParameter(entry.getKey(), StringUtil.toString(entry.getValue()));
		}
		// 请求服务端
		ProgressDialog progressDialog = showProgressDialog(R.string.app_up_data);
		progressDialog.setOnDismissListener(this);
		ThreadHelper th = new ThreadHelper(progressDialog, request);
		responseFuture = childayApplication.asyInvoke(th);
	}

	/**
	 * 显示还可以写入的字数; 超出字数时提示超出的字数.
	 */
	private void setWord(int wordNum) {
		// Example: 150 characters give -10, so the over-limit message shows 10; exactly 140 gives
		// 0 and the normal label.
		int remaining = LIMIT_WORD - wordNum;
		if (remaining < 0) {
			String msg = String.format(getString(R.string.comment_content_range_word), -remaining);
			// The toast repeats on every edit while the text is over the limit, since typing is
			// not blocked.
			toastLong(msg);
			wordTextView.setText(msg);
		} else {
			wordTextView.setText(String.format(getString(R.string.comment_publish_word_tv_label), remaining));
		}
	}

	/**
	 * <p>
	 * 返回事件
	 * </p>
	 * @param view
	 */
	@SuppressWarnings("unused")
	public void handleBack(View view) {
		finish();
	}

	/**
	 * <p>
	 * 修改评论内容
	 * </p>
	 * @param view
	 */
	@SuppressWarnings("unused")
	public void handleSubmit(View view) {
		String content = contentEditText.getText().toString();
		if (StringUtil.isEmpty(content)) {
			toastLong(R.string.comment_content_empty);
			return;
		}
		// Over-long text is refused here, because the editor itself lets it be typed.
		if (content.length() > LIMIT_WORD) {
			toastLong(String.format(getString(R.string.comment_content_range), LIMIT_WORD));
			return;
		}
		if (!StringUtil.isNotEmpty(childayApplication.getNick())) {
			// Without a nick, the binding screen opens and this submit is dropped; the text stays,
			// so the user can submit again on return.
			startActivity(new Intent(this, BindingUserActivity.class));
			return;
		}
		Map<String, Object> param = CollectionUtil.newHashMap();
		String childayServerPostURL = Config.getConfig().getProperty("childay.url.post");
		param.put("actionTarget", "itemCommentAction");
		param.put("actionEvent", "updateComment");
		// The id is turned into a string by request2Server, along with the other values.
		param.put("id", commentDO.getId());
		param.put("content", content);
		request2Server(childayServerPostURL, param);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.comment_edit);

		wordTextView = (TextView) findViewById(R.id.comment_edit_word);
		contentEditText = (EditText) findViewById(R.id.comment_edit_content);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			commentDO = (CommentDO) bundle.get("commentDO");
		}

		initData();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		Response response = null;
		try {
			if (responseFuture == null) {
				return;
			}
			// get() blocks until the task ends; interruption or task failure is logged and leaves
			// response null, so the screen stays open.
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
			toastShort(R.string.comment_edit_success_msg);
			Intent intent = new Intent();
			// The result has no extras; the caller only learns that the edit succeeded.
			this.setResult(RESULT_OK, intent);
			this.finish();
		} else {
			toastLong(response.getMessage());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The first BACK press closes the screen through handleBack and is consumed; held-key
			// repeats are passed to super.
			if (event.getRepeatCount() == 0) {
				handleBack(null);
			} else {
				result = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	
}
