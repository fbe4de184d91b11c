package com.dortafen.childay.activities.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortafen.childay.AppTestBase;
import com.dortafen.childay.R;
import com.dortafen.childay.activities.MoreActivity;
import com.dortafen.childay.activities.SetupActivity;
import com.dortafen.childay.common.PhoneHolder;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MoreScreensTest extends AppTestBase {

    /** Taps row `position` of a list and returns the activity it started. */
    private static Intent tap(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void everyRowOfMoreOpensItsScreen() {
        MoreActivity more = open(MoreActivity.class, new Intent());
        assertEquals(SetupActivity.class.getName(), started(tap(more, R.id.more_list_view_1, 0)));
        assertEquals(ShareMeActivity.class.getName(), started(tap(more, R.id.more_list_view_2, 0)));
        assertEquals(FeedBackActivity.class.getName(), started(tap(more, R.id.more_list_view_2, 1)));
        assertEquals(DutyActivity.class.getName(), started(tap(more, R.id.more_list_view_2, 2)));
        assertEquals(AboutActivity.class.getName(), started(tap(more, R.id.more_list_view_2, 3)));
    }

    @Test
    public void setupRefusesABadNumberAndSavesAGoodOne() {
        MoreActivity more = open(MoreActivity.class, new Intent());
        SetupActivity setup = open(SetupActivity.class, new Intent());
        EditText phone = (EditText) setup.findViewById(R.id.setup_phone_number);
        phone.setText("2345678");
        setup.handleSavePhone(null);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        phone.setText("13612345678");
        setup.handleSavePhone(null);
        assertEquals("13612345678", PhoneHolder.getPhone(app));
        assertTrue(setup.isFinishing());

        more.init(); // as the tab's refresh does
        ListView rows = (ListView) more.findViewById(R.id.more_list_view_1);
        TextView setupRow = (TextView) ((ViewGroup) rows.getAdapter().getView(0, null, rows)).getChildAt(0);
        assertTrue(setupRow.getText().toString().endsWith("13612345678"));
    }

    @Test
    public void feedbackRefusesEmptyTextAndReachesTheServer() throws Exception {
        awaitLogin();
        FeedBackActivity feedback = open(FeedBackActivity.class, new Intent());
        feedback.handleSubmit(null);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        int before = server.records("feedback").size();
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("希望能按年龄筛选");
        feedback.handleSubmit(null);
        waitFor("the feedback", feedback::isFinishing);
        assertEquals("希望能按年龄筛选", server.records("feedback").get(before).get("content"));
    }

    @Test
    public void shareBySmsByTwoDCodeAndByOtherApps() {
        ShareMeActivity share = open(ShareMeActivity.class, new Intent());
        Intent sms = tap(share, R.id.more_share_list_view, 0);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").endsWith("http://localhost:18080/download/childay.apk"));

        Intent code = tap(share, R.id.more_share_list_view, 1);
        ShareMeByTwoDCodeActivity codeScreen = open(ShareMeByTwoDCodeActivity.class, code);
        assertNotNull(((ImageView) codeScreen.findViewById(R.id.misc_share_two_code_image_view)).getDrawable());

        Intent chooser = tap(share, R.id.more_share_list_view, 2);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent other = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(other.getStringExtra(Intent.EXTRA_TEXT).startsWith("我在用百步淘"));
    }

    @Test
    public void dutyAndAboutShowTheirTextsWithTheVersion() {
        DutyActivity duty = open(DutyActivity.class, new Intent());
        assertEquals("android-1.0免责声明", text(duty, R.id.more_duty_info_title));
        assertTrue(text(duty, R.id.misc_duty_content).startsWith("百步淘只提供信息发布服务"));
        AboutActivity about = open(AboutActivity.class, new Intent());
        assertTrue(text(about, R.id.misc_about_content).startsWith("百步淘 android-1.0\n"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
