/*
 * Common base for the app's screens, built on ActivityGroup. onCreate stores the
 * ChildayApplication, registers the screen with it, creates the shared ScreenHelper on first use
 * and loads the default placeholder images. Other methods cover location checks, toasts, logging
 * tagged with the subclass name, dialogs and back-key exit confirmation. callPhone and sendSms
 * open the system phone or SMS screen, then record the action to the server in the background.
 * Subclasses must call super.onCreate before using childayApplication, because it is assigned
 * there.
 */
package com.dortafen.childay.activities.common;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.dortafen.childay.R;
import com.dortafen.childay.androidext.ChildayApplication;
import com.dortafen.childay.biz.enums.ReferEnum;
import com.dortafen.childay.common.PhoneHolder;
import com.dortafen.childay.config.Config;
import com.dortafen.childay.locationex.GeoPointExt;
import com.dortafen.childay.remote.RemoteManager;
import com.dortafen.childay.remote.Request;
import com.dortafen.childay.remote.Response;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseActivity extends ActivityGroup {
	
	/**
	 * Pairs a view id with a background resource id.
	 */
	static class FootButtonItem {
		int id;
		int selectBackgroundId;

		public FootButtonItem() {
		}
		
		public FootButtonItem(int id, int selectBackgroundId) {
			this.id = id;
			this.selectBackgroundId = selectBackgroundId;
		}
	}
	
    /**
     * Static, so all screens share these two drawables; each onCreate reloads them.
     */
    protected static Drawable  defaultImg210,defaultImg140;
    protected int notifyAndAppnameHeight = 120;
    protected int navigationHeight = 50;
    /**
     * When set, getWindowInfo returns it instead of measuring the display again.
     */
    protected DisplayMetrics dm;
	
	//相关程序设置
	protected ChildayApplication childayApplication;
	
	protected Exit exit = new Exit();//退出工具
    		
    /**
     * 判断定位是否打开
     * @param locationProvide
     * @return
     */
    private boolean isOpen(String locationProvide){
    	// No LocationManager on the application counts as a disabled provider rather than an
    	// error.
    	LocationManager manager = ((ChildayApplication)getApplication()).getLocationManager();
    	if(manager == null){
    		return false;
    	}
    	return manager.isProviderEnabled(locationProvide);
    }
    
	/**
	 * Empty hook that subclasses may override.
	 */
	public  void init(){};

	protected boolean isSwitchRemind(){
		return false;
	}
	
	public ReferEnum getRefer(){
		// Reads from childayApplication, so it needs onCreate to have run first.
		return childayApplication.getRefer();
	}
	
	protected boolean isOpenGPS(){
		return isOpen(LocationManager.GPS_PROVIDER);
	}
	
	protected boolean isOpenNetWork(){
		return isOpen(LocationManager.NETWORK_PROVIDER);
	}
	
	protected boolean isNullValuePoint(GeoPointExt point) {
		if(point == null) {
			return true;
		}
		// Either coordinate being exactly zero counts as empty. For example, latitudeE6 0 with
		// longitudeE6 120000000 returns true, so points on the equator or the prime meridian are
		// also treated as empty.
		boolean bYES = (point.getLatitudeE6() == 0)  || (point.getLongitudeE6() == 0);
		if(bYES) {
			return true;
		}
		return false;
	}
  
	protected ProgressDialog showProgressDialog(int messageId){
		// The caller keeps the returned dialog and must dismiss it.
		return ProgressDialog.show(this, getString(R.string.app_name), getString(messageId));
	}
	
	protected Location getMyLocation() {
		return ((ChildayApplication)getApplication()).getMyLocation();
	}
	
	protected void toastShort(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	protected void toastShort(int resId){
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
	
	protected void toastLong(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	protected void toastLong(int resId){
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}
	

	/**
	 * 日志工具
	 * @return
	 */
	protected String getLogTag(){
		// Tags logs with the runtime subclass name, for example "WelcomeActivity".
		return this.getClass().getSimpleName();
	}
	
	protected final void logDebug(String msg){
		Log.d(getLogTag(), msg);
	}

	protected final void logInfo(String msg){
		Log.i(getLogTag(), msg);
	}

	protected final void logWarn(String msg){
		Log.w(getLogTag(), msg);
	}

	protected final void logError(String msg){
		Log.e(getLogTag(), msg);
	}
	
	protected final void logError(String msg, Throwable tx){
		Log.e(getLogTag(), msg, tx);
	}
	
	
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}

	
	
	protected DisplayMetrics getWindowInfo(){
		DisplayMetrics metrics;
		// When dm is null, each call measures the display afresh into a new DisplayMetrics object.
		if(dm!=null){
			metrics = dm;
		}else{
			metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}
		return metrics;
	}
	
	/**
	 * 当前Activity标题
	 * @return
	 */
	protected String getMessageBoxTitle(){
		// Used as the title of every confirm and alert dialog.
		return this.getTitle().toString();
	}
	
	/**
	 * 弹出确认对话框
	 * @param message
	 * @param okListener 确认监听
	 * @param cancelListener 取消监听
	 */
	protected void confirm(CharSequence message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener){
		// Either listener may be null; onKeyDown passes null for cancel, so that button only
		// closes the dialog.
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getMessageBoxTitle());
		dialog.setMessage(message);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.app_btn_label_ok), okListener);
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.app_btn_label_canel), cancelListener);
		dialog.show();
	}
	
	/**
	 * 弹出消息提示框
	 * @param message
	 */
	protected void alert(CharSequence message){
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getMessageBoxTitle());
		dialog.setMessage(message);
		// The cast picks the setButton overload that takes a Message; null gives a button that
		// only closes the dialog.
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.app_btn_label_ok), (Message)null);
		dialog.show();
	}
	
	protected void alert(CharSequence message, DialogInterface.OnClickListener okListener){
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getMessageBoxTitle());
		dialog.setMessage(message);
		// Unlike the one-argument alert, this dialog cannot be closed by back, so okListener
		// always runs when it goes away.
		dialog.setCancelable(false);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.app_btn_label_ok), okListener);
		dialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on any subclass asks for confirmation, and returning true consumes the key so this
		// screen is not finished alone. Confirming asks the application to finish all of its
		// registered activities.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirm("确认退出百步淘？", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							childayApplication.finishAllActivities();
						}
					}, null);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * java.util.Timer starts its thread when constructed, so each screen gets one; the task clears
	 * isExit and sets hasTask when run.
	 */
	private class Exit {
		private boolean isExit = false;
		private boolean hasTask = false;
		Timer tExit = new Timer();
		TimerTask task = new TimerTask(){
			public void run() {
				isExit = false;
				hasTask = true;
			}
		};
	}
	
	
	/**
	 * 弹出确认拨打电话
	 * @param phone
	 * @param toItemId
	 */
	public void callPhone(final String phone,final long toItemId){
		try {
			ChildayApplication app = (ChildayApplication)getApplication();
			// ACTION_CALL dials immediately without a confirm step and needs the platform's call
			// permission. If starting it throws, the catch below skips the recording.
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
			app.asyCall(new Runnable(){
				public void run() {
					recordCall(phone, toItemId);
				}});
		} catch (Exception e) {
			Log.e("app", e.getMessage(), e);
		}
	}
	
	/**
	 * Posts a phoneUserAction/callPhone record to the configured post URL through the auto-login
	 * RemoteManager. The outcome is only logged, and every exception is caught so the background
	 * task ends quietly.
	 */
	private void recordCall(String targetPhone,long itemId){
    	try {
    		ChildayApplication app = (ChildayApplication)getApplication();
    		String url = Config.getConfig().getProperty("childay.url.post");
    		RemoteManager remoteManager = RemoteManager.getAutoLoginSecurityRemoteManager();
    		Request req = remoteManager.createPostRequest(url);
    		req.addParameter("actionTarget", "phoneUserAction");
    		req.addParameter("actionEvent", "callPhone");
    		req.addParameter("fromPhone", PhoneHolder.getPhone(this));
    		req.addParameter("targetPhone", targetPhone);
    		req.addParameter("itemId", itemId);
    		app.appendSessionId(req);
    		Response resp = remoteManager.execute(req);
    		// A null response throws here and is caught and logged below.
    		if(!resp.isSuccess()){
    			logError("record call fail:"+resp.getMessage());
    		}else{
    			logInfo("record call success.");
    		}
    	} catch (Exception e) {
    		Log.e("app", e.getMessage(), e);
    	}
    }
	
	/**
	 * 弹出发送短信界面
	 * @param phone
	 * @param toItemId
	 * @param sendContent
	 */
	public void sendSms(final String phone,final long toItemId,String sendContent){
		try {
			Uri uri = Uri.parse("smsto:" + phone);
			// Opens the SMS compose screen with the body prefilled. The recording below runs once
			// the screen opens, whether or not the message is sent.
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra("sms_body", sendContent);
			startActivity(intent); 
			childayApplication.asyCall(new Runnable(){
				public void run() {
					recordSms(phone, toItemId);
				}});
		} catch (Exception e) {
			Log.e("app", e.getMessage(), e);
		}
	}
	
	/**
	 * Same request as recordCall, but with actionEvent sendSms.
	 */
	private void recordSms(String targetPhone,long itemId){
    	try {
    		ChildayApplication app = (ChildayApplication)getApplication();
    		String url = Config.getConfig().getProperty("childay.url.post");
    		RemoteManager remoteManager = RemoteManager.getAutoLoginSecurityRemoteManager();
    		Request req = remoteManager.createPostRequest(url);
    		req.addParameter("actionTarget", "phoneUserAction");
    		req.addParameter("actionEvent", "sendSms");
    		req.addParameter("fromPhone", PhoneHolder.getPhone(this));
    		req.addParameter("targetPhone", targetPhone);
    		req.addParameter("itemId", itemId);
    		app.appendSessionId(req);
    		Response resp = remoteManager.execute(req);
    		if(!resp.isSuccess()){
    			logError("record sms fail:"+resp.getMessage());
    		}else{
    			logInfo("record sms success.");
    		}
    	} catch (Exception e) {
    		Log.e("app", e.getMessage(), e);
    	}
    }
	
	/**
	 * TabFlush组件,用于判断是否需要刷新Tab下Activity列表
	 * @param activityClass
	 * @param isFlush 该Tab是否需要刷新
	 */
	public void setFlush(Class<?> activityClass,boolean isFlush){
		int enumIndex = TabFlushEnum.getEnumIndex(activityClass);
		// An index below zero or past the end of the application's tabFlushEnums array is ignored
		// silently.
		if(enumIndex<0||enumIndex>=childayApplication.tabFlushEnums.length)
			return;
		childayApplication.tabFlushEnums[enumIndex].setFlush(isFlush);
	}
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		childayApplication = (ChildayApplication)getApplication();
		// Registration lets onKeyDown's finishAllActivities reach this screen.
		childayApplication.addActivity(this);
		// Built once per application from the first screen's display size. getWindowInfo runs
		// twice here and measures each time while dm is null.
		if(childayApplication.getScreenHelper()==null)
			childayApplication.setScreenHelper(new ScreenHelper(getWindowInfo().widthPixels,getWindowInfo().heightPixels));
		defaultImg210 = getResources().getDrawable(R.drawable.default_img_210_210);
		defaultImg140 = getResources().getDrawable(R.drawable.default_img_140_140);
	} 

	@Override
	protected void onDestroy() {
		// Each screen's exit timer has a thread of its own, which ends with the screen.
		exit.tExit.cancel();
		super.onDestroy();
	}


}
