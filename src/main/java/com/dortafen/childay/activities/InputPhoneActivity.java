/*
 * Lets the user enter and save a mobile phone number, then returns a result code to the caller.
 * The field starts with the number already stored by PhoneHolder. If none is stored, it falls back
 * to the SIM's line number, or stays empty when neither exists. Saving requires both the
 * platform's global-number check and validate, which EditActivity also uses.
 */
package com.dortafen.childay.activities;

import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.EditText;

import com.dortafen.childay.R;
import com.dortafen.childay.activities.common.BaseActivity;
import com.dortafen.childay.androidext.ChildayApplication;
import com.dortafen.childay.common.PhoneHolder;
import com.dortafen.childay.common.ResultCodes;
import com.dortafen.childay.util.StringUtil;

import java.util.regex.Pattern;

public class InputPhoneActivity extends BaseActivity {
    /**
     * Whole string must be 1 followed by exactly ten digits, as in 13800000000; spaces, dashes or
     * a +86 prefix fail.
     */
    private static Pattern phonePattern = Pattern.compile("1\\d{10}");
    private EditText phoneEditText;

    public static boolean validate(String maybePhone) {
        return phonePattern.matcher(maybePhone).matches();
    }

    private String getInitPhone() {
        String sPhone = PhoneHolder.getPhone(this);
        if (StringUtil.isEmpty(sPhone)) {
            sPhone = getInitPhoneFromSimCard();
        }
        return sPhone;
    }

    private String getInitPhoneFromSimCard() {
        String simphone = ((ChildayApplication) getApplication()).getTelephonyManager()
                .getLine1Number();
        // getLine1Number may give null or empty; normalising to "" leaves the field blank.
        if (StringUtil.isEmpty(simphone)) {
            simphone = "";
        }
        return simphone;
    }

    private void initViews() {
        String phone = getInitPhone();
        phoneEditText.setText(phone);
    }

    public void handleCancelPhone(View view) {
        // Cancel and save both hand back the launching intent; only the result code differs.
        setResult(ResultCodes.PHONE_SAVE_CANCEL, getIntent());
        finish();
    }

    public void handleSavePhone(View view) {
        String phone = phoneEditText.getText().toString();
        // Invalid input shows a toast and keeps the screen open without saving.
        if (PhoneNumberUtils.isGlobalPhoneNumber(phone) && validate(phone)) {
            PhoneHolder.savePhone(this, phone);
            setResult(ResultCodes.PHONE_SAVE_SUBMIT, getIntent());
            finish();
        } else {
            toastLong(R.string.input_phone_invalidate_phone);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_phone);
        phoneEditText = (EditText) findViewById(R.id.input_phone_number);
        initViews();
    }
}
