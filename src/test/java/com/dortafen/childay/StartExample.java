/*
 * Follows the launch flow as one JUnit test. It launches the splash screen, builds whichever
 * activity each started intent names, waits for sign-in and for the first tab's loading to end,
 * and snapshots each screen. Each snapshot lays out the window's decor view at 480x800, draws it
 * into a bitmap saved as a PNG, and prints the visible non-empty texts found by walking the view
 * tree.
 */
package com.dortafen.childay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.dortafen.childay.activities.WelcomeActivityTest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, run by start.sh (not one of the tests): does the host's part as Android would,
 * from the launcher activity to the first tab, and saves a picture of each screen under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity splash = WelcomeActivityTest.launch();
        show("splash", splash);

        // A one-element array lets the lambda keep the intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // Robolectric's getNextStartedActivity takes the intent off its queue, so the intent is
        // stored the first time it is non-null instead of being read again.
        waitFor("the splash to move on", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // The class to build comes from the intent's component name, so which screen follows the
        // splash is not fixed in the test.
        Activity navigation = Robolectric.buildActivity(
                Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
        awaitLogin();
        System.out.println("signed in as user " + app.getLoginUserId());
        TabHost tabHost = app.getTabHost();
        // The indicator views have to exist before the tab switch below, because the tab listener
        // styles those views.
        addTabIndicators(tabHost);
        tabHost.setCurrentTab(0); // the tab listener styles the indicators
        show("tabs", navigation);

        // The current tab's spec holds its content as an intent. That intent is built into its own
        // activity in the same way as the navigation screen above.
        Intent firstTab = shadowOf(shadowOf(tabHost).getSpecByTag(String.valueOf(tabHost.getCurrentTab())))
                .getContentAsIntent();
        Activity nearby = Robolectric.buildActivity(
                Class.forName(firstTab.getComponent().getClassName()).asSubclass(Activity.class), firstTab).setup().get();
        // Loading counts as finished once the list's more-progress bar becomes GONE.
        waitFor("the nearby tab to sync",
                () -> nearby.findViewById(R.id.item_list_more_progress_bar).getVisibility() == View.GONE);
        show("nearby", nearby);
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Both dimensions are measured EXACTLY so that every screen is laid out at the same
        // 480x800 size before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + name + ".png");
        // mkdirs creates target/screens on first use. Its result is not checked, so an existing
        // directory does no harm.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println(activity.getClass().getSimpleName() + " -> " + png.getAbsolutePath() + " shows " + texts);
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not visible is skipped together with all of its children, so only
        // on-screen text is listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so the printed list holds only labels that show something.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
