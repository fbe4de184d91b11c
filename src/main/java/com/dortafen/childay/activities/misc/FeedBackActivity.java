/*
 * Lets the user type feedback of at most 200 characters, keeps a live remaining-count label, and
 * posts the text to the configured server route. Submitting builds a parameter map, and
 * request2Server turns it into a session-tagged post request run asynchronously behind a progress
 * dialog, storing the future. When that dialog is dismissed, onDismiss reads the future and either
 * closes the screen on success or shows the server message.
 */
package com.dortafen.childay.activities.misc;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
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
import com.dortafen.childay.config.Config;
import com.dortafen.childay.remote.RemoteManager;
import com.dortafen.childay.remote.Request;
import com.dortafen.childay.remote.Response;
import com.dortafen.childay.util.CollectionUtil;
import com.dortafen.childay.util.StringUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class FeedBackActivity extends BaseActivity implements OnDismissListener {

    private Future<Response> responseFuture;

    private TextView feedbackWordTextView;

    /**
     * Shared by the submit check and the counter, so both use the same limit.
     */
    private final int LIMIT_WORD = 200;

    /**
     * Sent as the feedBackRefer request parameter with every submission.
     */
    private final int FEED_BACK_REFER = 1; // 反馈反应

    private EditText contentEditText;

    private void doSubmit() {

        String content = contentEditText.getText().toString();

        // Empty input and input over the limit are rejected with a toast and nothing is sent; for
        // example, 200 characters pass and 201 are refused.
        if (StringUtil.isEmpty(content)) {
            toastLong(R.string.more_feed_back_content_empty);
        } else if (content.length() > LIMIT_WORD) {
            toastLong(String.format(getString(R.string.more_feed_back_content_range), LIMIT_WORD));
        } else {
            Map<String, Object> paramMap = CollectionUtil.newHashMap();


            // 请求命令
            String route = Config.getConfig().getProperty("childay.url.post");

            // 构建paramMap
            paramMap.put("actionTarget", "feedBackAction");
            paramMap.put("actionEvent", "addFeedBack");
            paramMap.put("feedBackRefer", FEED_BACK_REFER);
            paramMap.put("content", content);

            request2Server(route, paramMap);
        }
    }

    private void initData() {
        // Shows the full count before any typing, since the watcher fires only on changes.
        setWord(0);
        contentEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable e) {
                // Editable length counts characters the same way as the length check in doSubmit.
                setWord(e.length());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });
    }

    //--------------- Request --------------------------

    private void request2Server(String route, Map<String, Object> paramMap) {
        Request request = RemoteManager.getPostOnceRemoteManager().createPostRequest(route);
        childayApplication.appendSessionId(request);
        Set<Entry<String, Object>> set = paramMap.entrySet();
        Iterator<Entry<String, Object>> iter = set.iterator();
        while (iter.hasNext()) {
            Entry<String, Object> entry = iter.next();
            // Every value goes through StringUtil.toString because request parameters are strings;
            // the integer refer code is converted this way too.
            request.addParameter(entry.getKey(), StringUtil.toString(entry.getValue()));
        }

        ProgressDialog pd = this.showProgressDialog(R.string.app_up_data);
        // Registering this activity as dismiss listener is what later hands the result to
        // onDismiss.
        pd.setOnDismissListener(this);
        // The future must be stored before the dialog is dismissed, because onDismiss returns
        // early when it is null.
        responseFuture = childayApplication.asyInvoke(new ThreadHelper(pd, request));
    }

    private void setWord(int len) {
        // Example: 205 characters give -5, so the label and a toast report 5 characters too many;
        // this repeats on each change while over the limit.
        int leftWordCount = LIMIT_WORD - len;
        if (leftWordCount < 0) {
            String tip;
            tip = "您输入的内容已经超过" + (-leftWordCount) + "个字了,请修改";
            toastLong(tip);
            feedbackWordTextView.setText(tip);
        } else {
            feedbackWordTextView.setText(String.format(getString(R.string.more_feedback_word_tv_label), leftWordCount));
        }

    }

    //--------------- Event Handler --------------------

    public void handleBackBtn(View view) {
        finish();
    }

    public void handleSubmit(View view) {
        doSubmit();
    }

    //---------------- Override Methods ----------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // layout
        setContentView(R.layout.misc_feedback);

        feedbackWordTextView = (TextView) this.findViewById(R.id.feedback_word);
        contentEditText = (EditText) this.findViewById(R.id.feedback_content);
        initData();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (responseFuture == null) {
            return;
        }

        Response response = null;
        try {
            // get blocks until the background call finishes; on interruption or failure the error
            // is logged, the response stays null and nothing is shown to the user.
            response = responseFuture.get();
        } catch (InterruptedException e) {
            this.logError(e.toString(), e);
        } catch (ExecutionException e) {
            this.logError(e.toString(), e);
        }

        if (response != null) {
            // Only success closes the screen; a failed response keeps the typed text and shows the
            // server's message.
            if (response.isSuccess()) {
                toastLong("反馈成功");
                this.finish();
            } else {
                this.toastLong(response.getMessage());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackBtn(null);
            return (true);
        }

        return (super.onKeyDown(keyCode, event));
    }

}
