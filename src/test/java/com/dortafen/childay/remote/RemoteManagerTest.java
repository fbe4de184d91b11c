package com.dortafen.childay.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dortafen.childay.AppTestBase;
import com.dortafen.childay.common.MessageCodes;

import org.junit.Test;

public class RemoteManagerTest extends AppTestBase {

    private Request nickRequest(RemoteManager remoteManager, String nick) {
        Request request = remoteManager.createPostRequest("http://localhost:18080/post");
        request.addParameter("actionTarget", "userAction");
        request.addParameter("actionEvent", "updateNick");
        request.addParameter("nick", nick);
        app.appendSessionId(request);
        return request;
    }

    @Test
    public void forgottenSessionLogsInAgainAndResendsOnce() throws Exception {
        awaitLogin();
        app.setSessionId("forgotten-by-the-server");

        Response plain = RemoteManager.getSecurityRemoteManager().execute(
                nickRequest(RemoteManager.getSecurityRemoteManager(), "不会保存"));
        assertEquals(MessageCodes.USER_NOT_LOGIN, plain.getCode());

        Response response = RemoteManager.getFullFeatureRemoteManager().execute(
                nickRequest(RemoteManager.getFullFeatureRemoteManager(), "自动登录"));
        assertTrue(response.getMessage(), response.isSuccess());
        String newSession = app.appendSessionId(new Request("x", true));
        assertNotEquals("forgotten-by-the-server", newSession);
    }

    @Test
    public void unreachableServerAndNonJsonReplyGiveCodesNotExceptions() {
        RemoteManager remoteManager = RemoteManager.getFullFeatureRemoteManager();
        Response down = remoteManager.execute(remoteManager.createQueryRequest("http://localhost:1/category/list"));
        assertEquals(MessageCodes.CONNECT_FAILED, down.getCode());
        assertEquals("网络连接失败", down.getMessage());

        Response notJson = remoteManager.execute(remoteManager.createQueryRequest("http://localhost:18080/img/none.jpg"));
        assertEquals(MessageCodes.JSON_PARSE_FAILED, notJson.getCode());
        assertNotNull(notJson.getMessage());
    }
}
