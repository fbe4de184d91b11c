package com.dortafen.childay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dortafen.childay.androidext.ChildayApplication;
import com.dortafen.childay.common.LocationUtil;
import com.dortafen.childay.locationex.GeoPointExt;
import com.dortafen.childay.remote.RemoteManager;
import com.dortafen.childay.remote.Request;
import com.dortafen.childay.remote.Response;
import com.dortafen.childay.tasks.AuthorUserTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StubServer;

/**
 * Starts the replacement server before the application is created, as the app's start does, and
 * gives the tests the steps a user or another phone would take.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * query uses the same host and port.
     */
    protected static final String POST_URL = "http://localhost:18080/post";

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
        // Each round idles the main looper so posted callbacks run; the 50 ms sleeps let
        // background threads move on.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        // One last check after the deadline, so a condition that became true during the final
        // sleep still passes.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Waits for the start's sign-in and returns the session; the session is stored last. */
    protected String awaitLogin() throws InterruptedException {
        // Checking both keeps this from returning null when login is flagged but the session is
        // not yet set.
        waitFor("login", () -> app.isLogin() && app.appendSessionId(new Request("session", true)) != null);
        return app.appendSessionId(new Request("session", true));
    }

    /** Puts a new SIM into the phone and signs in again, as a new user; returns the session. */
    protected String signInWithNewSim() throws Exception {
        awaitLogin();
        // nanoTime makes each serial number distinct, so the server sees a SIM it has not seen
        // before.
        shadowOf(app.getTelephonyManager()).setSimSerialNumber("8986" + System.nanoTime());
        // The task runs on this thread and returns the new session.
        return new AuthorUserTask(app).call();
    }

    /** Answers the dialog shown last, as the user's tap would, and lets its handler run. */
    protected static void clickLatestDialog(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Idling runs the click handler and anything it posts to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String latestDialogMessage() {
        // valueOf turns a null message into "null" instead of throwing, so equality checks inside
        // waitFor just keep failing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** A GET to one of the server's addresses, through the app's remote layer. */
    protected static JSONObject query(String path, Object... namesAndValues) {
        RemoteManager remoteManager = RemoteManager.getSecurityRemoteManager();
        Request request = remoteManager.createQueryRequest("http://localhost:18080" + path);
        // Arguments alternate name and value. Names must be Strings, and an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            request.addParameter((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return (JSONObject) remoteManager.execute(request).getModel();
    }

    /**
     * Robolectric's TabHost records the tabs without drawing their indicators; adds the old-style
     * indicator (a RelativeLayout around android.R.id.title) of each tab, as the platform would.
     */
    protected static void addTabIndicators(TabHost tabHost) {
        TabWidget tabs = tabHost.getTabWidget();
        // Tabs are taken to be tagged "0", "1", ..., and the loop stops at the first missing tag.
        for (int i = 0; shadowOf(tabHost).getSpecByTag(String.valueOf(i)) != null; i++) {
            RelativeLayout indicator = new RelativeLayout(tabHost.getContext());
            TextView title = new TextView(tabHost.getContext());
            title.setId(android.R.id.title);
            title.setText(shadowOf(shadowOf(tabHost).getSpecByTag(String.valueOf(i))).getIndicatorLabel());
            RelativeLayout.LayoutParams centered = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            centered.addRule(RelativeLayout.CENTER_IN_PARENT);
            indicator.addView(title, centered);
            // A width of 0 with weight 1 shares the widget's width equally among the indicators.
            tabs.addView(indicator, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Marks the current tab's indicator as selected, now that the indicators exist.
        tabs.setCurrentTab(tabHost.getCurrentTab());
    }

    protected static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        // setup takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Saves a position, as the location tasks do, so that getMyLocation finds it. */
    protected void placeAt(int latitudeE6, int longitudeE6) {
        LocationUtil.updateGeoPointLocal(app, new GeoPointExt(latitudeE6, longitudeE6));
    }

    /** A POST to the server's post address with the given session, through the app's remote layer. */
    protected static Response post(String sessionId, Object... namesAndValues) {
        RemoteManager remoteManager = RemoteManager.getSecurityRemoteManager();
        Request request = remoteManager.createPostRequest(POST_URL);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            // byte[] values go as binary items, and everything else goes as parameters.
            if (namesAndValues[i + 1] instanceof byte[]) {
                request.addBinaryItem((String) namesAndValues[i], (byte[]) namesAndValues[i + 1]);
            } else {
                request.addParameter((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        }
        // otherPhoneSession passes null here for its register and login posts.
        request.setSessionId(sessionId);
        return remoteManager.execute(request);
    }

    /** Registers a new SIM, as another phone would, and returns its session. */
    protected static String otherPhoneSession() {
        // A distinct ssid per call gives a new user each time.
        String ssid = "other-sim-" + System.nanoTime();
        post(null, "actionTarget", "regAction", "actionEvent", "phoneReg", "ssid", ssid, "phone", "13900000000");
        // Only the login response is read, for its session; the registration response is not
        // checked.
        return post(null, "actionTarget", "loginAction", "actionEvent", "login", "ssid", ssid).getSessionId();
    }

    /** Publishes an item with one picture for the session's user and returns it as the server keeps it. */
    protected static JSONObject publish(String sessionId, String name, long price, int latitudeE6, int longitudeE6)
            throws Exception {
        // Price is in hundredths: EditActivityTest shows 1000 as "10" and saves "19.9" as 1990.
        Response response = post(sessionId, "actionTarget", "itemAction", "actionEvent", "publishItem", "name", name,
                "price", price, "description", name + " 的描述", "phone", "13912345678", "latitude", latitudeE6,
                "longitude", longitudeE6, "pic1", picture(Color.GREEN));
        assertTrue(response.getMessage(), response.isSuccess());
        return ((JSONObject) response.getModel()).getJSONObject("data");
    }

    protected static byte[] picture(int color) {
        // A 40x40 single-colour JPEG keeps the upload small.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
