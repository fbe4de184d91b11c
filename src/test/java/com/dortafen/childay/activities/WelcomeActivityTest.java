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

import com.dortafen.childay.AppTestBase;
import com.dortafen.childay.biz.CategoryDO;
import com.dortafen.childay.common.CategoryHolder;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class WelcomeActivityTest extends AppTestBase {

    /** Starts the activity that the manifest names as the launcher. */
    public static Activity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.dortafen.childay");
        List<ResolveInfo> found = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        assertEquals(1, found.size());
        return Robolectric.buildActivity(Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class),
                launcher).setup().get();
    }

    @Test
    public void launcherShowsSplashThenTabsAndSavesServerCategories() throws Exception {
        Activity splash = launch();
        Intent[] next = new Intent[1];
        waitFor("the tabs", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(NavigationActivity.class.getName(), next[0].getComponent().getClassName());

        List<CategoryDO> saved = CategoryHolder.getCategoryList(app);
        assertEquals(5, saved.size());
        assertEquals("童装", saved.get(0).getName());
        assertEquals(saved.size(), app.getCatList().size());
    }

    @Test
    public void aNewerVersionStopsTheSplashAndLaterGoesOnToTheTabs() throws Exception {
        server.setLatestVersion(2, "2.0");
        try {
            Activity splash = launch();
            waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("发现新版本 2.0", shadowOf(update).getTitle().toString());
            Thread.sleep(3500);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull("the splash waits for the user", shadowOf(splash).getNextStartedActivity());

            clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
            assertEquals(NavigationActivity.class.getName(),
                    shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertTrue(splash.isFinishing());
        } finally {
            server.setLatestVersion(1, "1.0");
        }
    }
}
