/*
 * Callable that authenticates the device at startup through the security remote manager, using the
 * phone number and ssid. Login is retried while the connection fails. On SSID_NOT_EXIST the task
 * registers, adding the configured channel refer when it is valid, and then logs in again. On
 * success it stores the user id, nick, refer and session id on the application; the session id and
 * success flag are also kept for the getters. The static request builders are shared with
 * AutoLoginRemoteManager.
 */
package com.dortafen.childay.tasks;

import android.util.Log;

import com.dortafen.childay.androidext.ChildayApplication;
import com.dortafen.childay.biz.enums.ReferEnum;
import com.dortafen.childay.common.MessageCodes;
import com.dortafen.childay.common.ReferHolder;
import com.dortafen.childay.config.Config;
import com.dortafen.childay.remote.RemoteManager;
import com.dortafen.childay.remote.Request;
import com.dortafen.childay.remote.Response;
import com.dortafen.childay.util.JsonUtil;
import com.dortafen.childay.util.StringUtil;

import java.util.concurrent.Callable;

import org.json.JSONObject;

public class AuthorUserTask
	implements Callable<String>
{
	/**
	 * Set by call(); it is null whenever login failed or threw.
	 */
	private String sessionId;
	private boolean success;
	
	private ChildayApplication childayApplication;
	
	public AuthorUserTask(ChildayApplication childayApplication)
	{
		this.childayApplication = childayApplication;
	}
	
	/**
	 * Posts to the configured post URL with loginAction/login and the phone and ssid held by the
	 * application.
	 */
	public static Request createLoginRequest(RemoteManager remoteManager, ChildayApplication childayApplication)
	{
		String targetUrl = Config.getConfig().getProperty("childay.url.post");
		Request request = remoteManager.createPostRequest(targetUrl);
		request.addParameter("actionTarget", "loginAction");
		request.addParameter("actionEvent", "login");
		
		String phone = childayApplication.getPhone();
		String ssid = childayApplication.getSsid();
		
		request.addParameter("phone", phone);
		request.addParameter("ssid", ssid);
		
		return request;
	}
	
	/**
	 * Same target as the login request, but with regAction/phoneReg, plus a refer parameter only
	 * when the configured refer string resolves to a ReferEnum.
	 */
	public static Request createRegRequest(RemoteManager remoteManager, ChildayApplication childayApplication)
	{
		String targetUrl = Config.getConfig().getProperty("childay.url.post");
		Request request = remoteManager.createPostRequest(targetUrl);
		request.addParameter("actionTarget", "regAction");
		request.addParameter("actionEvent", "phoneReg");
		
		String phone = childayApplication.getPhone();
		String ssid = childayApplication.getSsid();
		
		Log.d("author task", "reg ssid present:" + StringUtil.isNotEmpty(ssid));
		
		request.addParameter("phone", phone);
		request.addParameter("ssid", ssid);
		// 注册时进行上报渠道标识
		String referString = Config.getConfig().getProperty("chailday.refer");
		if (StringUtil.isNotEmpty(referString)) {
			ReferEnum referEnum = ReferEnum.referOf(referString);
			// 是合法的渠道标识
			if (referEnum != null) {
				request.addParameter("refer", referEnum.getValue());
			}
			
		}
		
		return request;
	}
	
	/**
	 * Trace: count starts at 1, and each CONNECT_FAILED response with count at 9 or less sleeps 3
	 * s and increments. The tenth failure finds count at 10, which is above 9, so it breaks. That
	 * makes 10 attempts and 27 s of sleep.
	 */
	private Response doLogin(RemoteManager remoteManager) {
		Request request = AuthorUserTask.createLoginRequest(remoteManager, childayApplication);
		
		Response response = null;
		// 连接失败时重连10次
		int count = 1;
		
		do {
			response = remoteManager.execute(request);
			
			// 成功或非连接失败就返回
			if (response.isSuccess() || response.getCode() != MessageCodes.CONNECT_FAILED) {
				return response;
			}
			
			if (count > 9) {
				break;
			}
			
			Log.w("author task", "网络连接失败，3秒后重新进行第" + (count) + "次重新连接...");
			
			try {
				Thread.sleep(3000L);
			} catch (InterruptedException ie) {
				// Restoring the interrupt flag makes every later sleep throw at once, so the
				// remaining retries run without delay.
				Thread.currentThread().interrupt();
			} 
			
			count++;
			
		} while (true);

		Log.w("author task", "网络连接失败，尝试了" + (count) + "次都没成功，放弃了");
		
		return response;
	}
	
    /**
     * Trace: count starts at 0 and the loop breaks only when a failure finds count above 99. That
     * gives 101 attempts with 100 sleeps of 3 s, about five minutes.
     */
    private Response doReg(RemoteManager remoteManager) {
		Request request = AuthorUserTask.createRegRequest(remoteManager, childayApplication);
		
		Response response = null;
		// 连接失败时重连100次
		int count = 0;;
		
		do {
			response = remoteManager.execute(request);
			
			// 成功或非连接失败就返回
			if (response.isSuccess() || response.getCode() != MessageCodes.CONNECT_FAILED) {
				return response;
			}
			
			if (count > 99) {
				break;
			}
			
			Log.w("author task", "网络连接失败，3秒后重新进行第" + (count) + "次重新连接...");
			
			try {
				Thread.sleep(3000L);
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
			} 
			
			count++;
			
		} while (true);

		Log.w("author task", "网络连接失败，尝试了" + (count) + "次都没成功，放弃了");
		
		return response;
	}
	
	/**
	 * Registration is attempted only for SSID_NOT_EXIST. If it fails, response still holds the
	 * failed login, so success ends false.
	 */
	@Override
	public String call() throws Exception
	{
		try
		{
			RemoteManager securityRemoteManager = RemoteManager.getSecurityRemoteManager();
			
	        
			Response response = doLogin(securityRemoteManager);
			// 判断是否要注册
			if (!response.isSuccess()) {
				if (response.getCode() == MessageCodes.SSID_NOT_EXIST) {
					Log.d("author task", "sim卡未注册，正在进行注册");
					
					Response regAction = doReg(securityRemoteManager);
					
					if (regAction.isSuccess()) {
						Log.d("author task", "注册成功，执行登录");
						
						response = doLogin(securityRemoteManager);
					} else {
						Log.w("author task", "注册失败:" + regAction.getMessage());
					}
				} else {
					Log.d("author task", "unkown result code:"+ response.getCode());
				}
			}
			
			
			success = response.isSuccess();
			if (success)
			{
	            sessionId = response.getSessionId();
	            JSONObject model = (JSONObject)response.getModel();
	            long userId = JsonUtil.getLong(model, "userId", 0L);
	            Log.d("author task", "userId:"+userId);
	            childayApplication.setUserId(userId);
	        
	            String nick = JsonUtil.getString(model, "userNick", "");
	            
	            Log.d("author task", "userNick:"+nick);
	            childayApplication.setNick(nick);
	            
	            // 标识渠道
	            int refer = JsonUtil.getInt(model, "refer", 0);
	            ReferEnum referEnum = ReferEnum.valueOf(refer);
	            Log.d("auto login", "refer:" + refer);
	            childayApplication.setRefer(referEnum);
	            if (referEnum != null) {
	            	ReferHolder.saveRefer(childayApplication, referEnum);
	            }
	        } else {
	        	sessionId = null;
	        }
			Log.d("author task", "sessionId present:" + (sessionId != null));
			// Written even when null, so a failed login clears any session id the application
			// held.
			childayApplication.setSessionId(sessionId);
		}
		catch (Exception e)
		{
			Log.e("author task", "author use failed", e);
            success = false;
            sessionId = null;
		}
		
        return sessionId;
	}

	public String getSessionId()
	{
		return sessionId;
	}

	public boolean isSuccess()
	{
		return success;
	}
	
}
