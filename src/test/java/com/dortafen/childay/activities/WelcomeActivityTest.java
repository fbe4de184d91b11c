/*
 * Tests the app's start from its launcher activity. The splash goes on to the tabs and saves the
 * categories the server sends. A saved partner refer swaps the splash and share-code pictures, and
 * a newer server version holds the splash behind an update dialog. launch resolves the launcher
 * from the manifest instead of naming a class. PartnerPhone keeps the server's lock held so the
 * login cannot be answered, which lets the partner images be checked before the login finishes.
 */
package com.dortafen.childay.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ImageView;

import com.dortafen.childay.AppTestBase;
import com.dortafen.childay.R;
import com.dortafen.childay.activities.misc.ShareMeByTwoDCodeActivity;
import com.dortafen.childay.androidext.ChildayApplication;
import com.dortafen.childay.biz.enums.ReferEnum;
import com.dortafen.childay.biz.CategoryDO;
import com.dortafen.childay.common.CategoryHolder;
import com.dortafen.childay.common.ReferHolder;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

public class WelcomeActivityTest extends AppTestBase {

    /**
     * A phone whose last run saved the partner's refer. Its start's login gets no answer until
     * {@code loginAnswers} opens: a thread holds the lock under which the server answers.
     */
    public static class PartnerPhone extends ChildayApplication {
        /**
         * The latch is static and one-shot: once counted down it stays open. The partner test
         * opens it in its finally block.
         */
        static final CountDownLatch loginAnswers = new CountDownLatch(1);

        @Override
        public void onCreate() {
            // Waiting on held lets onCreate continue only after the thread owns the server's lock,
            // so no login answer can come first.
            CountDownLatch held = new CountDownLatch(1);
            new Thread(() -> {
                // The lock stays held for as long as the thread waits on loginAnswers.
                synchronized (server) {
                    held.countDown();
                    try {
                        loginAnswers.await();
                    } catch (InterruptedException e) {
                        // An interruption ends the wait and restores the flag, and leaving the
                        // block releases the lock.
                        Thread.currentThread().interrupt();
                    }
                }
            }).start();
            try {
                held.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // The refer is saved before super.onCreate, so the application's start reads the
            // partner refer.
            ReferHolder.saveRefer(this, ReferEnum.HUSTONLINE);
            super.onCreate();
        }
    }

    /** Starts the activity that the manifest names as the launcher. */
    public static Activity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.dortafen.childay");
        List<ResolveInfo> found = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // The package must have exactly one launcher activity.
        assertEquals(1, found.size());
        // setup runs create, start and resume, as a launch from the home screen would.
        return Robolectric.buildActivity(Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class),
                launcher).setup().get();
    }

    @Test
    public void launcherShowsSplashThenTabsAndSavesServerCategories() throws Exception {
        Activity splash = launch();
        Intent[] next = new Intent[1];
        // The array carries the started intent out of the lambda. The wait ends at the first
        // activity the splash starts.
        waitFor("the tabs", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(NavigationActivity.class.getName(), next[0].getComponent().getClassName());

        List<CategoryDO> saved = CategoryHolder.getCategoryList(app);
        // The server sends five categories. Both the saved copy and the application's list must
        // hold them all.
        assertEquals(5, saved.size());
        assertEquals("童装", saved.get(0).getName());
        assertEquals(saved.size(), app.getCatList().size());
    }

    @Test
    @Config(application = PartnerPhone.class)
    public void aSavedPartnerReferShowsThePartnersSplashAndTwoDCodeBeforeTheLoginAnswers() throws Exception {
        try {
            Activity splash = launch();
            // The splash background and the share screen's code image come from the partner
            // resources. Both are read while the thread still holds the lock, so the login has not
            // been answered yet.
            assertEquals(R.drawable.welcome_hzd_pic,
                    shadowOf(splash.findViewById(R.id.welcome_linear).getBackground()).getCreatedFromResId());
            ShareMeByTwoDCodeActivity code = open(ShareMeByTwoDCodeActivity.class, new Intent());
            assertEquals(R.drawable.share_two_d_code_hzd, shadowOf(((ImageView) code.findViewById(
                    R.id.misc_share_two_code_image_view)).getDrawable()).getCreatedFromResId());
        } finally {
            // The latch is opened in finally, so the blocking thread ends even if an assertion
            // fails.
            PartnerPhone.loginAnswers.countDown();
        }
    }

    @Test
    public void aNewerVersionStopsTheSplashAndLaterGoesOnToTheTabs() throws Exception {
        // The server now reports version 2. The finally block puts version 1 back for the other
        // tests.
        server.setLatestVersion(2, "2.0");
        try {
            Activity splash = launch();
            waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("发现新版本 2.0", shadowOf(update).getTitle().toString());
            // Even after 3.5 seconds and a drained looper, the splash has started nothing, because
            // it waits on the dialog.
            Thread.sleep(3500);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull("the splash waits for the user", shadowOf(splash).getNextStartedActivity());

            // The negative button goes on to the tabs and finishes the splash.
            clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
            assertEquals(NavigationActivity.class.getName(),
                    shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertTrue(splash.isFinishing());

            Activity again = launch();
            // A second launch shows a new dialog. Comparing against the first dialog keeps the
            // wait from matching the old one.
            waitFor("the second update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != update);
            // The positive button opens the new version's download link in a viewer and finishes
            // the activity.
            clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
            Intent download = shadowOf(again).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals("http://localhost:18080/download/childay-2.0.apk", download.getDataString());
            assertTrue(again.isFinishing());
        } finally {
            server.setLatestVersion(1, "1.0");
        }
    }
}
