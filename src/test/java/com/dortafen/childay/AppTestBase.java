package com.dortafen.childay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dortafen.childay.androidext.ChildayApplication;
import com.dortafen.childay.remote.Request;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * Starts the replacement server before the application is created, as the app's start does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StubServer server;

    protected ChildayApplication app;

    @BeforeClass
    public static void startServer() throws IOException {
        server = StubServer.startOnce();
    }

    @Before
    public void setUpApplication() {
        app = (ChildayApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    protected void awaitLogin() throws InterruptedException {
        // the session is stored last, after the user id
        waitFor("login", () -> app.isLogin() && app.appendSessionId(new Request("session", true)) != null);
    }
}
