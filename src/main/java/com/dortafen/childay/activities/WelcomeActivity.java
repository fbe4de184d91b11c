/*
 * Shows a splash screen, loads the category list and moves on to NavigationActivity after a fixed
 * wait. onCreate sets the background from the refer value, then hands the application's asyCall
 * one TaskGroup with three jobs. loadCatDataThread fetches categories, parses them and saves them
 * on the application and then locally. waitThenStart sleeps, then posts navigation to the UI
 * thread through handler. The update check gets the same MessageHelper instance as the wait task.
 */
package com.dortafen.childay.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import com.dortafen.childay.R;
import com.dortafen.childay.activities.common.BaseActivity;
import com.dortafen.childay.biz.CategoryDO;
import com.dortafen.childay.biz.JSONHelper;
import com.dortafen.childay.biz.enums.ReferEnum;
import com.dortafen.childay.common.CategoryHolder;
import com.dortafen.childay.config.Config;
import com.dortafen.childay.remote.RemoteManager;
import com.dortafen.childay.remote.Request;
import com.dortafen.childay.remote.Response;
import com.dortafen.childay.tasks.CheckUpdateTask;
import com.dortafen.childay.tasks.message.MessageHelper;
import com.dortafen.childay.tasks.taskgroup.TaskGroup;
import com.dortafen.childay.util.CollectionUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * Welcome(Flash) version activity
 */

public class WelcomeActivity extends BaseActivity{
	
    /**
     * Minimum splash time in milliseconds, counted from when waitThenStart starts running.
     */
    private int waitTime = 2800;    //millisecond
    private Handler handler;              //handler.
	   
    protected void onCreate (Bundle icicle){
    	super.onCreate(icicle);
    	setContentView(R.layout.welcome);
        setBackGround();
        // The no-argument Handler binds to the current thread's looper, which is the UI thread in
        // onCreate. It must exist before the tasks below are built, because CheckUpdateTask and
        // the navigation post both use it.
        handler = new Handler();
        
        final TaskGroup taskGroup = new TaskGroup();
        final MessageHelper messageHelper = new MessageHelper(false);
        
        Runnable waitThenStart = new Runnable() {
        	public void run() {
        		try {
					// Blocks whichever thread runs this task for waitTime.
					Thread.sleep(waitTime);
					// Navigation happens only when set() returns false; CheckUpdateTask holds this
					// same MessageHelper.
					if (!messageHelper.set()){
						startItemListViewActivityEveryWhere();
					}
				} catch (InterruptedException e) {
					// Restores the interrupt flag for the caller; an interrupted wait skips
					// navigation.
					Thread.currentThread().interrupt();//re-assert
				} finally{
					// Runs whether the wait ended normally, was interrupted or navigation threw.
					taskGroup.shutdown();
				}
        	}
        };
        
        taskGroup.addMust(loadCatDataThread);
        taskGroup.addMust(waitThenStart);
        taskGroup.addMay(new CheckUpdateTask(childayApplication, this, handler, messageHelper));
    	
    	// Nothing here waits on the group, so onCreate returns while the tasks are still pending.
    	childayApplication.asyCall(taskGroup);
    }
    
    /**
     * A field initialiser, so it exists before onCreate adds it to the group. It writes whatever
     * getCatList returns after parsing, which is the earlier list when the response failed or was
     * empty.
     */
    Runnable loadCatDataThread = new Runnable() {
    	public void run() {
    		RemoteManager remoteManager = RemoteManager.getFullFeatureRemoteManager();
    		// The category URL comes from configuration, and the session id is added before the
    		// request is executed.
    		Request req = remoteManager.createQueryRequest(Config.getConfig().getProperty("childay.url.category.list"));
    		childayApplication.appendSessionId(req);
    		Response resp = remoteManager.execute(req);
    		parseResponse(resp);
    		write2LocalCat(childayApplication.getCatList());
    	}
    };
    
    protected void parseResponse(Response resp){
    	// A null or unsuccessful response leaves the application's category list untouched.
    	if (resp == null || !resp.isSuccess())return;
    	JSONObject json = (JSONObject)resp.getModel();
    	List<CategoryDO> categoryList = JSONHelper.json2CatDOs(json);
    	// An empty parse result also keeps the old list; only a non-empty list replaces it.
    	if (CollectionUtil.isEmpty(categoryList)) {
    		return;
    	}
    	childayApplication.setCatList(categoryList);
    }
    
    /**
     * The partner's picture shows for a HUSTONLINE refer, the default picture otherwise.
     */
    private void setBackGround(){//set Welcome Picture by referer.
    	LinearLayout linearLayout = (LinearLayout)findViewById(R.id.welcome_linear);
        // If the layout has no view with this id, no background is set.
        if(linearLayout!=null){
            if(getRefer() == ReferEnum.HUSTONLINE){
            	linearLayout.setBackgroundResource(R.drawable.welcome_hzd_pic);
            }else{
            	linearLayout.setBackgroundResource(R.drawable.welcome_pic);
            }
        }
    }
    
    /**
     * post startItemListViewActivityLocalThread to the handler
     */
    private void startItemListViewActivityEveryWhere() {
    	// Navigation must run on the UI thread, and this is called from a background task. A splash
    	// that the user has already quit stays closed.
    	handler.post(new Runnable() {
            public void run() {
            	if (!isFinishing()) {
            		startItemListViewActivityLocalThread();
            	}
            }
        });
	}
    
    /**
     * start NavigationActivity and close this one
     */
	private void startItemListViewActivityLocalThread(){
		Intent intent = new Intent();
		intent.setClass(this, NavigationActivity.class);
		startActivity(intent);
		// Closing the splash after starting the next screen means back from NavigationActivity
		// does not return here.
		finish();
	}

	private void write2LocalCat(List<CategoryDO> categoryDOs) {
    	// A null or empty list is never saved, so an existing local copy is not overwritten with
    	// nothing.
    	if (!CollectionUtil.isEmpty(categoryDOs)) {
    		CategoryHolder.saveCategroys(this, categoryDOs);
		}
	}
}
