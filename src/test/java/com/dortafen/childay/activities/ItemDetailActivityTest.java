/*
 * Drives ItemDetailActivity under Robolectric against the test server through AppTestBase. Each
 * test signs in or takes another phone's session, publishes items through helpers, and then opens
 * the detail screen. It asserts on the views, the intents the screen starts and the dialogs it
 * shows. openDetail is the common entry: it returns only after the server's answer is bound. Which
 * session published the item decides what the screen shows: the owner's operation bar or the call
 * button.
 */
package com.dortafen.childay.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.dortafen.childay.AppTestBase;
import com.dortafen.childay.R;
import com.dortafen.childay.biz.ItemDO;
import com.dortafen.childay.common.ImageUtil;
import com.dortafen.childay.localcache.ImageCache;
import com.dortafen.childay.remote.Response;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class ItemDetailActivityTest extends AppTestBase {

    /**
     * The name view holding the expected name is how this helper knows the load for this id has
     * finished. An id that never loads ends in waitFor's timeout, not in a null view.
     */
    private ItemDetailActivity openDetail(long id, String name) throws InterruptedException {
        ItemDetailActivity detail = open(ItemDetailActivity.class,
                new Intent().putExtra("id", id).putExtra("imgSize", 100));
        // The null check comes first because the view may not exist until the activity has set its
        // content.
        waitFor("the item", () -> detail.findViewById(R.id.item_detail_name) != null
                && name.equals(text(detail, R.id.item_detail_name)));
        return detail;
    }

    private static String text(ItemDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheItemCountsViewsAndOpensItsPictures() throws Exception {
        String session = awaitLogin();
        // Prices are in hundredths, so 12345 is shown as 123.45. Positions are whole millionths of
        // a degree.
        JSONObject item = publish(session, "木马摇椅", 12345, 30500000, 114300000);
        // The user stands 1000 millionths of a degree of longitude east of the item, which the
        // screen reports as 102 metres.
        placeAt(30500000, 114301000);

        ItemDetailActivity detail = openDetail(item.getLong("id"), "木马摇椅");
        assertEquals("123.45元", text(detail, R.id.item_detail_price));
        // Running the main looper's pending tasks lets layout happen. The widths checked next are
        // non-zero only if the views were measured and laid out.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.findViewById(R.id.item_detail_name).getWidth() > 0);
        assertTrue(detail.findViewById(R.id.item_detail_price).getWidth() > 0);
        assertEquals("木马摇椅 的描述", text(detail, R.id.item_detail_description));
        assertEquals("距离: 102米", text(detail, R.id.itemDetailViewDistanceTextView));
        // The first open records one view on the server. The test's last line reopens the item and
        // expects the count to have reached 2.
        assertEquals("浏览 1 次", text(detail, R.id.itemDetailViewCount));
        // The logged-in session published this item, so the owner's bar shows and the call button
        // stays hidden.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.foot_operation).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.item_detail_call_btn).getVisibility());

        // Edit receives the loaded item as a serializable extra. Comparing ids shows it carries
        // this item.
        detail.gotoEdit(null);
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(item.getLong("id"), ((ItemDO) edit.getSerializableExtra("itemDO")).getId());

        Gallery gallery = (Gallery) detail.findViewById(R.id.item_detail_gallery);
        // The gallery gets its click listener later. Waiting for it keeps performItemClick from
        // starting nothing.
        waitFor("the bigger pictures", () -> gallery.getOnItemClickListener() != null);
        gallery.performItemClick(null, 0, 0);
        Intent pictures = shadowOf(detail).getNextStartedActivity();
        ItemImageDetailActivity full = open(ItemImageDetailActivity.class, pictures);
        Gallery fullGallery = (Gallery) full.findViewById(R.id.item_image_detail_gallery);
        // The item was published with one picture, so the full-size gallery must end with exactly
        // one entry.
        waitFor("the full pictures", () -> fullGallery.getAdapter() != null && fullGallery.getAdapter().getCount() == 1);

        assertEquals("浏览 2 次", text(openDetail(item.getLong("id"), "木马摇椅"), R.id.itemDetailViewCount));
    }

    @Test
    public void ownerMarksSoldAndDeletes() throws Exception {
        String session = awaitLogin();
        open(NavigationActivity.class, new Intent());
        JSONObject sold = publish(session, "婴儿床", 30000, 30500000, 114300000);
        JSONObject gone = publish(session, "学步车", 8000, 30500000, 114300000);

        ItemDetailActivity detail = openDetail(sold.getLong("id"), "婴儿床");
        // Confirming the sale in the dialog finishes the detail activity, which is the sign the
        // sale went through.
        detail.gotoSelled(null);
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor("the sale", detail::isFinishing);

        detail = openDetail(gone.getLong("id"), "学步车");
        // Deletion keeps the activity open and reports success in a dialog message instead.
        detail.gotoDelete(null);
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor("the deletion notice", () -> "删除成功".equals(latestDialogMessage()));

        // A sold item still loads, but its owner bar is hidden.
        ItemDetailActivity again = open(ItemDetailActivity.class, new Intent().putExtra("id", sold.getLong("id")));
        waitFor("the sold item", () -> again.findViewById(R.id.item_detail_name) != null);
        assertEquals(View.GONE, again.findViewById(R.id.foot_operation).getVisibility());
        ItemDetailActivity missing = open(ItemDetailActivity.class, new Intent().putExtra("id", gone.getLong("id")));
        // A deleted id loads nothing, and a dialog says the item is missing. The comment button
        // still works from this state.
        waitFor("the missing item", () -> "该宝贝不存在或已被删除".equals(latestDialogMessage()));
        missing.handle2Comment(null);
        Intent comment = shadowOf(missing).getNextStartedActivityForResult().intent;
        assertEquals(CommentPublishActivity.class.getName(), comment.getComponent().getClassName());
        // Handing RESULT_OK back from the comment form makes the detail screen go on to the
        // comment list.
        shadowOf(missing).receiveResult(comment, Activity.RESULT_OK, new Intent());
        assertEquals(CommentListActivity.class.getName(),
                shadowOf(missing).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anItemWithoutPicturesShowsItsDetails() throws Exception {
        awaitLogin();
        // Published straight through the server API from another phone's session with no picture
        // fields, to check that the screen copes without any picture.
        Response published = post(otherPhoneSession(), "actionTarget", "itemAction", "actionEvent", "publishItem",
                "name", "旧积木", "price", 1500, "description", "没有照片", "phone", "13912345678",
                "latitude", 30500000, "longitude", 114300000);
        long id = ((JSONObject) published.getModel()).getJSONObject("data").getLong("id");
        ItemDetailActivity detail = openDetail(id, "旧积木");
        // 1500 hundredths is shown as a whole 15, with no decimal part.
        assertEquals("15元", text(detail, R.id.item_detail_price));
        // The viewer did not publish this item, so the call button shows.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.item_detail_call_btn).getVisibility());
    }

    @Test
    public void anotherUserCallsAndTextsTheSellerAndTheCallIsRecorded() throws Exception {
        awaitLogin();
        JSONObject item = publish(otherPhoneSession(), "儿童自行车", 20000, 30500000, 114300000);
        // The counts are taken before the actions, so records left by earlier tests don't affect
        // the checks below.
        int calls = server.records("callPhone").size(), texts = server.records("sendSms").size();

        ItemDetailActivity detail = openDetail(item.getLong("id"), "儿童自行车");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.item_detail_call_btn).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.foot_operation).getVisibility());

        detail.handleCall(null);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        // ACTION_CALL dials the number directly. The number is the seller's phone from the
        // published item.
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13912345678", dial.getDataString());
        detail.handleSendSMS(null);
        Intent sms = shadowOf(detail).getNextStartedActivity();
        assertEquals("smsto:13912345678", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("儿童自行车 的描述"));

        // Both actions are reported to the server asynchronously, and exactly one new record of
        // each kind must arrive.
        waitFor("the records", () -> server.records("callPhone").size() == calls + 1
                && server.records("sendSms").size() == texts + 1);
        // The new call record comes first after the old count, so index calls points at it.
        assertEquals(item.getLong("id"), server.records("callPhone").get(calls).get("itemId"));
        assertNotNull(server.records("sendSms").get(texts).get("targetPhone"));
    }

    @Test
    public void picturesAreCachedInPrivateStorageWhenTheCardIsNotMounted() throws Exception {
        String picture = publish(awaitLogin(), "童书", 900, 30500000, 114300000).getString("pic1");
        // The state is set before ImageCache.init, so the cache is set up while it sees the card
        // as unmounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ImageCache.init(app);
        // Fetching at size 100 downloads the picture and writes it to the cache under a key made
        // from the url and the size.
        assertNotNull(ImageUtil.getBitmap(picture, 100));
        File cached = ImageCache.getLocalCacheManager().getTargetFile(ImageCache.makeKeyName(picture, 100));
        assertTrue(cached.exists());
        // With no card mounted, the cached file lies under the app's private files directory.
        assertTrue(cached.getPath().startsWith(app.getFilesDir().getPath()));
    }
}
