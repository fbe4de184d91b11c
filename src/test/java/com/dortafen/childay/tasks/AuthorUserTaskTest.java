package com.dortafen.childay.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dortafen.childay.AppTestBase;
import com.dortafen.childay.remote.Request;

import org.junit.Test;

public class AuthorUserTaskTest extends AppTestBase {

    @Test
    public void startLogsInAndNewSimRegistersFirst() throws Exception {
        awaitLogin();
        assertNotNull(app.appendSessionId(new Request("x", true)));

        long firstUser = app.getLoginUserId();
        String sessionId = signInWithNewSim();

        assertNotNull(sessionId);
        assertTrue(app.getLoginUserId() > firstUser);
        assertEquals(sessionId, app.appendSessionId(new Request("x", true)));

        assertTrue(post(sessionId, "actionTarget", "userAction", "actionEvent", "updateNick", "nick", "小明妈妈")
                .isSuccess());
        new AuthorUserTask(app).call();
        assertEquals("小明妈妈", app.getNick());
    }
}
