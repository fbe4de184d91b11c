/*
 * Lets the user change an existing item's name, price, phone and description and send the changes
 * to the server. onCreate reads a serialized ItemDO from the launching intent and fills the
 * fields. handleEdit checks each field in turn and stops at the first failure with a toast. It
 * then posts an updateItem request while a non-cancelable progress dialog is shown. The request
 * runs through childayApplication.asyInvoke, and onDismiss, registered as that dialog's dismiss
 * listener, reads the resulting Future, so the outcome is handled only once the dialog closes.
 * finishMe then marks other screens for refresh on success and returns to the page named by the
 * intent's refer extra.
 */
package com.dortafen.childay.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.EditText;

import com.dortafen.childay.R;
import com.dortafen.childay.activities.common.BaseActivity;
import com.dortafen.childay.activities.common.ThreadHelper;
import com.dortafen.childay.biz.ItemDO;
import com.dortafen.childay.common.PriceUtil;
import com.dortafen.childay.config.Config;
import com.dortafen.childay.remote.RemoteManager;
import com.dortafen.childay.remote.Request;
import com.dortafen.childay.remote.Response;
import com.dortafen.childay.util.CollectionUtil;
import com.dortafen.childay.util.ConvertUtil;
import com.dortafen.childay.util.StringUtil;

import java.util.Map;
import java.util.concurrent.Future;

/**
 * 编辑信息
 * 
 */
public class EditActivity extends BaseActivity implements DialogInterface.OnDismissListener {
    private EditText editItemName;
    private EditText editPrice;
    private EditText editPhone;
    private EditText editDesc;

    /**
     * Set only by request2Server; onDismiss treats null as nothing having been sent.
     */
    private Future<Response> responseFuture;
    /**
     * Item being edited, taken from the intent's itemDO extra; its id keys both the update request
     * and the detail page opened afterwards.
     */
    private ItemDO itemDO;
    private Response response;

    /**
     * 后退按钮
     */
    public void handleBack(View v) {
        finish();
    }

    /**
     * 提交
     */
    public void handleEdit(View v) {
        doEdit();
    }

    private void doEdit() {
        // 物品名称，必填，20个字符以内 
        String name = editItemName.getText().toString();
        if (StringUtil.isEmpty(name)) {
            toastLong(R.string.publish_input_your_item_name_empty);
            return;
        } else {
            // Length counts Java chars, so 20 Chinese characters are still accepted.
            if (name.length() > 20) {
                toastLong(R.string.publish_input_your_item_name_range);
                return;
            }
        }

        // 价格，必填
        int price = (int) Math.round(ConvertUtil.toDouble(editPrice.getText().toString(), 0) * 100);
        // Price is sent in hundredths. For example, input "12.345" becomes 1234.5 and rounds to
        // 1235. A result of 0 or less, including any input that converts to 0, is rejected.
        if (price <= 0) {
            toastLong(R.string.publish_input_your_price);
            return;
        } else {
            // Upper bound is 1000000000 hundredths, that is 10000000.00 in entered units.
            if (price > 1000000000) {
                toastLong(R.string.publish_input_your_price_range);
                return;
            }
        }

        //物品描述，最多500个字符
        String description = editDesc.getText().toString();
        if (description.length() > 500) {
            toastLong(R.string.publish_input_your_desc_range);
            return;
        }

        //手机号码，必填
        String phone = getPhone();
        // getPhone has already shown the invalid-phone toast, so only stop here.
        if (StringUtil.isEmpty(phone)) {
            return;
        }

        long id = itemDO.getId();

        // 发送post请求
        Map<String, Object> params = CollectionUtil.newHashMap();
        // actionTarget and actionEvent name the action to run; request2Server turns every value
        // into a string with StringUtil.toString.
        params.put("actionTarget", "itemAction");
        params.put("actionEvent", "updateItem");
        params.put("id", id);
        params.put("phone", phone);
        params.put("price", price);
        params.put("description", description);
        params.put("name", name);

        // Endpoint comes from the childay.url.post config property.
        request2Server(Config.getConfig().getProperty("childay.url.post"), params);
    }

    private String getPhone() {
        String phone = editPhone.getText().toString();
        // Number must pass both the platform's global-number check and the 11-digit pattern in
        // InputPhoneActivity.validate. On failure the toast is shown here and null is returned, so
        // doEdit stops.
        if (!PhoneNumberUtils.isGlobalPhoneNumber(phone) || !InputPhoneActivity.validate(phone)) {
            toastLong(R.string.setup_invalidate_phone);
            phone = null;
        }
        return phone;
    }

    private void request2Server(String target, Map<String, Object> params) {
        // Dialog cannot be cancelled and has this activity as its dismiss listener, so the result
        // handling in onDismiss runs when it closes; it is handed to ThreadHelper together with
        // the request.
        final ProgressDialog progressDlg = new ProgressDialog(this);
        progressDlg.setMessage(getString(R.string.publish_submitting));
        progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDlg.setMax(100);
        final Request request = RemoteManager.getPostOnceRemoteManager().createPostRequest(target);
        progressDlg.setProgress(0);
        progressDlg.setCancelable(false);
        progressDlg.setOnDismissListener(this);
        progressDlg.show();
        // Session id is attached before the form parameters are added.
        childayApplication.appendSessionId(request);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            request.addParameter(entry.getKey(), StringUtil.toString(entry.getValue()));
        }
        // Future is kept so onDismiss can wait for the server response.
        responseFuture = childayApplication.asyInvoke(new ThreadHelper(progressDlg, request));
    }

    /**
     * 显示数据
     * @param itemDO
     */
    private void setData(ItemDO itemDO) {
        editItemName.setText(itemDO.getName());
        // Stored price is shown through PriceUtil.formatPrice.
        editPrice.setText(PriceUtil.formatPrice(itemDO.getPrice()));
        editPhone.setText(itemDO.getPhone());
        editDesc.setText(itemDO.getDescription());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit);
        editItemName = (EditText) findViewById(R.id.edit_name);
        editPrice = (EditText) findViewById(R.id.edit_price);
        editPhone = (EditText) findViewById(R.id.edit_phone);
        editDesc = (EditText) findViewById(R.id.edit_description);

        Bundle extras = getIntent().getExtras();
        // Without extras or an itemDO entry there is nothing to edit, so errorReturn closes the
        // screen.
        if (extras == null) {
            errorReturn();
            return;
        } else {
            itemDO = (ItemDO) extras.getSerializable("itemDO");
            if (itemDO == null) {
                errorReturn();
            } else {
                setData(itemDO);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            if (responseFuture == null) {
                finishMe(false);
                return;
            }
            // get() blocks until the background request finishes. If it throws, the error is
            // logged and response keeps whatever it held before.
            response = responseFuture.get();
        } catch (Exception e) {
            logError("request2server edit item error,itemId =" + itemDO.getId(), e);
        }
        // Null means no response was obtained, so close without refreshing other screens.
        if (response == null) {
            finishMe(false);
        } else if (response.isSuccess()) {
            toastShort(getString(R.string.edit_success));
            finishMe(true);
        } else {
            toastLong(response.getMessage());
            finishMe(false);
        }
    }

    private void finishMe(boolean flush) {
        // 返回编辑前的界面
        String refer = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            refer = extras.getString("refer");
        }

        // 刷新，以显示最新数据
        if (flush) {
            // Flag the user center and the item location list to reload so they show the edited
            // data.
            setFlush(UserCenterActivity.class, true);
            setFlush(ItemLocationListActivity.class, true);
        }

        // 没有物品数据时无法打开详情页，直接关闭
        if (itemDO == null) {
            finish();
            return;
        }

        // Empty refer, or refer naming the detail page, opens ItemDetailActivity for the same item
        // id before closing. Refer naming UserCenterActivity only closes, which returns to it.
        if (StringUtil.isEmpty(refer) || ItemDetailActivity.class.getName().equals(refer)) {
            Intent intent = new Intent();
            intent.putExtra("id", itemDO.getId());
            intent.setClass(this, ItemDetailActivity.class);
            this.startActivity(intent);
            finish();
        } else if (UserCenterActivity.class.getName().equals(refer)) {
            finish();
        }
    }

    /**
     * True only when an item is loaded, a user is logged in, and the item's user id equals the
     * login user id.
     */
    protected boolean isItemOwner() {
        if (itemDO == null) {
            return false;
        } else if (!childayApplication.isLogin()) {
            return false;
        } else {
            return (itemDO.getUserId() == childayApplication.getLoginUserId());
        }
    }

    private void errorReturn() {
        // On both calls from onCreate itemDO is null, so finishMe only closes the activity without
        // refreshing anything.
        toastLong("非法请求");
        finishMe(false);
    }
}
