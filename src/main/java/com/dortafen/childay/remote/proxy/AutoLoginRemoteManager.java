/*
 * Wraps another RemoteManager and passes request creation and sending straight through to it. When
 * a call fails with USER_NOT_LOGIN, it logs in again through the security remote manager, first
 * registering the SIM if login reports it unknown. processLogin stores the new session, user id
 * and nick on the application. A copy of the original request, taken before the first attempt,
 * then gets the session id appended and is sent once more.
 */
package com.dortafen.childay.remote.proxy;

import android.util.Log;

import com.dortafen.childay.common.MessageCodes;
import com.dortafen.childay.remote.RemoteManager;
import com.dortafen.childay.remote.Request;
import com.dortafen.childay.remote.Response;
import com.dortafen.childay.tasks.AuthorUserTask;
import com.dortafen.childay.util.JsonUtil;

import org.json.JSONObject;

public class AutoLoginRemoteManager extends RemoteManager {
    /**
     * The wrapped manager that builds and sends every request; only the login and registration
     * calls go through the security manager instead.
     */
    private RemoteManager remoteManager;

    public AutoLoginRemoteManager(RemoteManager remoteManager) {
        this.remoteManager = remoteManager;
    }

    /**
     * Makes one login attempt with the phone and ssid. If the server answers SSID_NOT_EXIST, it
     * registers once and sends the same login request once more. Returns true only when a login
     * response succeeded and processLogin has stored its data; connection failures are not retried
     * here.
     */
    private boolean doLogin() {
        boolean successed;
        RemoteManager volatileRemoteManager = getSecurityRemoteManager();
        Log.i("auto login", "start doLogin...");
        Request request = AuthorUserTask.createLoginRequest(volatileRemoteManager, childayApplication);
        Response response = volatileRemoteManager.execute(request);
        if (response.isSuccess()) {
            processLogin(response);
            successed = true;
        } else {
            // 100: the SIM card is not registered yet
            if (response.getCode() == MessageCodes.SSID_NOT_EXIST) {
                Log.i("auto login", "sim卡未注册，正在进行注册");
                Response regResponse = reg(volatileRemoteManager);
                if (regResponse.isSuccess()) {
                    Log.i("auto login", "注册成功，执行登录");
                    response = volatileRemoteManager.execute(request);
                    if (response.isSuccess()) {
                        Log.i("auto login", "登陆成功");
                        processLogin(response);
                        successed = true;
                    } else {
                        Log.w("auto login", "登陆失败:" + response.getMessage());
                        successed = false;
                    }
                } else {
                    Log.w("auto login", "注册失败:" + regResponse.getMessage());
                    successed = false;
                }
            } else {
                Log.w("auto login", "登陆失败:" + response.getMessage());
                successed = false;
            }
        }

        return successed;
    }

    /**
     * Assumes the response model is a JSONObject; a missing userId becomes 0 and a missing
     * userNick becomes "".
     */
    private void processLogin(Response response) {
        String sessionId = response.getSessionId();
        childayApplication.setSessionId(sessionId);
        JSONObject model = (JSONObject) response.getModel();
        long userId = JsonUtil.getLong(model, "userId", 0L);
        Log.d("auto login", "userId:" + userId);
        childayApplication.setUserId(userId);
        String nick = JsonUtil.getString(model, "userNick", "");
        Log.d("author task", "userNick:" + nick);
        childayApplication.setNick(nick);
    }

    /**
     * Builds the registration request on the given manager and sends it exactly once.
     */
    private Response reg(RemoteManager remoteManager) {
        Request request = AuthorUserTask.createRegRequest(remoteManager, childayApplication);
        return remoteManager.execute(request);
    }

    @Override
    public Request createPostRequest(String targetUrl) {
        return remoteManager.createPostRequest(targetUrl);
    }

    @Override
    public Request createQueryRequest(String targetUrl) {
        return remoteManager.createQueryRequest(targetUrl);
    }

    @Override
    public Response execute(Request request) {
        // The copy is made before the first send, and it is the copy, not the original, that
        // receives the new session id and is resent.
        Request clone = request.clone();
        Response response = remoteManager.execute(request);
        if (!response.isSuccess()) {
            // -30: not logged in, log in again and retry once
            boolean loginFailure = response.getCode() == MessageCodes.USER_NOT_LOGIN;
            if (loginFailure) {
                boolean loginSuccess = doLogin();
                // If login fails, the original failing response is returned.
                if (loginSuccess) {
                    childayApplication.appendSessionId(clone);
                    Log.d("auto login", "request:" + request);
                    Log.d("auto login", "clonedRequest:" + clone);
                    Log.d("auto login", "remoteManager:" + remoteManager);
                    // This calls the wrapped manager directly, not this.execute, so there is at
                    // most one retry; a second USER_NOT_LOGIN is returned as is.
                    response = remoteManager.execute(clone);
                }
            }
        }

        return response;
    }
}
