package com.dortafen.childay.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dortafen.childay.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class MessageServiceTest extends AppTestBase {

    @Test
    public void startedAtApplicationStartItsThreadPostsANotification() throws Exception {
        Intent[] started = new Intent[1];
        waitFor("the service start", () -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(MessageService.class.getName(), started[0].getComponent().getClassName());

        // Robolectric records the start; create the service from it as the system would
        ServiceController<MessageService> service = Robolectric.buildService(MessageService.class, started[0])
                .create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (long end = System.currentTimeMillis() + 15000;
                shadowOf(notifications).size() == 0 && System.currentTimeMillis() < end;) {
            Thread.sleep(200);
        }
        assertTrue(shadowOf(notifications).size() > 0);
        assertEquals("新消息", String.valueOf(shadowOf(notifications).getAllNotifications().get(0).tickerText));

        service.startCommand(0, 2); // started again: the new thread replaces the old one
        for (long end = System.currentTimeMillis() + 5000;
                pollingThreads() > 1 && System.currentTimeMillis() < end;) {
            Thread.sleep(100);
        }
        assertEquals(1, pollingThreads());
        service.destroy();
    }

    private static long pollingThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getSimpleName().equals("MessageRequestThread")).count();
    }
}
