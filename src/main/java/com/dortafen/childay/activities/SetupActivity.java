/*
 * Lets the user view and save a phone number: the field starts with the saved number, or with the
 * SIM's line number when none is saved. Saving stores the text only if it passes both format
 * checks, then returns PHONE_SAVE_SUBMIT and closes.
 */
package com.dortafen.childay.activities;

import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.dortafen.childay.R;
import com.dortafen.childay.activities.common.BaseActivity;
import com.dortafen.childay.androidext.ChildayApplication;
import com.dortafen.childay.common.PhoneHolder;
import com.dortafen.childay.common.ResultCodes;
import com.dortafen.childay.util.StringUtil;

public class SetupActivity extends BaseActivity {
	
	private EditText phoneEditText;
	
	//initialization phone number
	private String getInitPhone() {
		String phoneNumberSaved = PhoneHolder.getPhone(this);
		if(StringUtil.isEmpty(phoneNumberSaved)) {
			// Only reached when the saved value counts as empty, so a saved number always wins
			// over the SIM.
			return getInitPhoneFromSimCard();
		} 
		return phoneNumberSaved;
	}
	
	private String getInitPhoneFromSimCard() {
		String phone = "";
		ChildayApplication myApp = (ChildayApplication)getApplication();
		phone = myApp.getTelephonyManager().getLine1Number();
		// Any value StringUtil.isEmpty rejects becomes an empty string before it reaches the
		// field.
		if(StringUtil.isEmpty(phone))return "";
		
		return phone;
	}
	
	private void initViews() {
		//phone number input
		String phone = getInitPhone();
		phoneEditText.setText(phone);
	}
	
	public void handleBack(View v) {
		this.finish();
	}

	public void handleBackBtn(View v) {
		this.finish();
	}
	
	/**
	 * global validate
	 */
	public void handleSavePhone(View v) {
		String phone = phoneEditText.getText().toString();
		// Both checks must pass; the global-format check runs first and short-circuits the second.
		boolean res = PhoneNumberUtils.isGlobalPhoneNumber(phone) && InputPhoneActivity.validate(phone);
		if(res) {
			PhoneHolder.savePhone(this, phone);
			// Hands the launching intent back as the result data.
			this.setResult(ResultCodes.PHONE_SAVE_SUBMIT, this.getIntent());
			toastShort(R.string.more_setup_success);
			this.finish();
		} else {
			toastLong(R.string.setup_invalidate_phone);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setup);
		// Must be set before initViews, which writes into it.
		phoneEditText = (EditText)this.findViewById(R.id.setup_phone_number);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  
	{  
	    if (keyCode == KeyEvent.KEYCODE_BACK) {  
	    	// Consumes the back key so it takes the same path as the back button.
	    	handleBackBtn(null);  
	        return true;  
	    } else {  
	        return super.onKeyDown(keyCode, event);  
	    }  
	}  
}
