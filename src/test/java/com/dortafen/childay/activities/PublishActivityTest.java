/*
 * Tests publishing an item. The flow covers a photo taken and cropped through other apps and the
 * name, price and description typed into the form. It also covers a phone number asked for when
 * none is saved and a reminder when no position is known. The camera and crop apps are answered by
 * hand through Robolectric's started-for-result intents, and a stub media provider is registered
 * before each test. Outcomes are checked on the server through its search query, where prices are
 * stored in hundredths.
 */
package com.dortafen.childay.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;

import com.dortafen.childay.AppTestBase;
import com.dortafen.childay.R;
import com.dortafen.childay.common.ImageUtil;
import com.dortafen.childay.common.PhoneHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PublishActivityTest extends AppTestBase {

    /** The phone's media provider, which the framework asks when a file is handed to the camera. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every call returns the same content uri under EXTRA_STREAM, whatever method is asked
            // for.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void installMediaProvider() {
        // Registering under MediaStore's authority before each test makes media store calls reach
        // this provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    private static Intent photo() {
        // A 60x60 blue bitmap goes in the "data" extra, which is where the camera and crop answers
        // are read from. The size matches the 60 used later to fetch the published picture.
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        return new Intent().putExtra("data", bitmap);
    }

    /** Takes a photo with the camera app and crops it, as the other apps would answer. */
    static void takePhoto(PublishActivity publish) {
        publish.pickPicture(publish.findViewById(R.id.publish_image_view_1));
        // Entry 0 of the picture dialog is the camera choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera's answer leads straight to a crop request. That request must be answered too
        // before the picture is set.
        shadowOf(publish).receiveResult(camera.intent, Activity.RESULT_OK, photo());
        ShadowActivity.IntentForResult crop = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        shadowOf(publish).receiveResult(crop.intent, Activity.RESULT_OK, photo());
    }

    /**
     * All three fields are overwritten, so a test can refill the form between attempts. The
     * description is made from the name.
     */
    static void fill(PublishActivity publish, String name, String price) {
        ((EditText) publish.findViewById(R.id.publish_name)).setText(name);
        ((EditText) publish.findViewById(R.id.publish_price)).setText(price);
        ((EditText) publish.findViewById(R.id.publish_description)).setText(name + "，九成新");
    }

    static JSONArray find(String name) throws Exception {
        // Sends the name to the server's search endpoint and returns the data array of stored
        // items.
        return query("/search/items", "q", name).getJSONArray("data");
    }

    @Test
    public void photoNameAndPricePublishAfterAskingForThePhone() throws Exception {
        awaitLogin();
        placeAt(31200000, 121400000);
        PublishActivity publish = open(PublishActivity.class, new Intent());
        takePhoto(publish);
        // A clock suffix makes the name unique, so find returns this item first.
        String name = "绘本" + System.nanoTime() % 100000;
        fill(publish, name, "66.6");

        publish.handlePublish(null);
        // No phone number is saved yet, so publishing first asks for one.
        ShadowActivity.IntentForResult askPhone = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(InputPhoneActivity.class.getName(), askPhone.intent.getComponent().getClassName());
        InputPhoneActivity input = open(InputPhoneActivity.class, askPhone.intent);
        ((EditText) input.findViewById(R.id.input_phone_number)).setText("12345");
        input.handleSavePhone(null);
        // 12345 is refused with a toast, and the input screen stays open.
        assertTrue(ShadowToast.showedToast("请输入正确的手机号码"));
        ((EditText) input.findViewById(R.id.input_phone_number)).setText("13812345678");
        input.handleSavePhone(null);
        // A valid number ends the input screen with result code 1. That result is passed back to
        // the publish screen so it can go on.
        assertEquals(1, shadowOf(input).getResultCode());
        shadowOf(publish).receiveResult(askPhone.intent, 1, shadowOf(input).getResultIntent());

        waitFor("the publish", () -> "发布成功！".equals(latestDialogMessage()));
        JSONObject item = find(name).getJSONObject(0);
        // "66.6" is stored as 6660 hundredths.
        assertEquals(6660, item.getLong("price"));
        assertEquals("13812345678", item.getString("phone"));
        // The position placed at the start is sent along with the item.
        assertEquals(121400000, item.getInt("longitude"));
        assertNotNull(ImageUtil.getBitmap(item.getString("pic1"), 60));

        // The negative button keeps the screen open for another item without the last photo, so
        // the next publish is refused.
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE); // publishes another
        fill(publish, "积木", "10");
        publish.handlePublish(null);
        assertEquals("请至少拍一张宝贝的照片", latestDialogMessage());
    }

    @Test
    public void missingPictureNameOrPriceIsRefused() throws Exception {
        awaitLogin();
        // A saved phone number skips the phone screen.
        PhoneHolder.savePhone(app, "13812345678");
        placeAt(31200000, 121400000);
        PublishActivity publish = open(PublishActivity.class, new Intent());
        fill(publish, "积木", "10");
        publish.handlePublish(null);
        // The photo is checked before the name and price. Its refusal comes as a dialog, while the
        // name and price refusals come as toasts.
        assertEquals("请至少拍一张宝贝的照片", latestDialogMessage());

        takePhoto(publish);
        fill(publish, "", "10");
        publish.handlePublish(null);
        assertEquals("请输入宝贝名称", ShadowToast.getTextOfLatestToast());
        // A price of 0 counts as missing.
        fill(publish, "积木", "0");
        publish.handlePublish(null);
        assertEquals("请输入价格", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutALocationTheReminderShowsAndIgnoringPublishes() throws Exception {
        awaitLogin();
        PhoneHolder.savePhone(app, "13812345678");
        // No position is placed in this test, so the app has none.
        PublishActivity publish = open(PublishActivity.class, new Intent());
        takePhoto(publish);
        String name = "滑板车" + System.nanoTime() % 100000;
        fill(publish, name, "88");
        publish.handlePublish(null);

        assertTrue(latestDialogMessage(), latestDialogMessage().contains("定位"));
        // Declining the reminder publishes the item anyway.
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        waitFor("the publish", () -> "发布成功！".equals(latestDialogMessage()));
        // Exactly one item with the unique name reached the server.
        assertEquals(1, find(name).length());
    }
}
