/*
 * Runs the screen where a user publishes an item with up to three pictures, a name, a price and a
 * description. A picture goes from pickPicture to the camera or gallery, then to the crop activity
 * via startPhotoZoom, and cutReturn stores the cropped bitmap in the slot held by
 * currentImageView. doPublish checks the form in a fixed order and may stop to open the phone
 * input, a location dialog or the cooperation login; onActivityResult then calls doPublish again,
 * and the shared fields currenLocationSetup and loginResult keep those answers between calls. Once
 * every check passes, requestToServer posts the data in the background behind a progress dialog.
 * Closing that dialog runs onDismiss, which reads the stored future and reports the outcome.
 */
package com.dortafen.childay.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dortafen.childay.R;
import com.dortafen.childay.activities.CooperationLoginActivity.LoginResult;
import com.dortafen.childay.activities.common.ActivityRequestCodes;
import com.dortafen.childay.activities.common.BaseActivity;
import com.dortafen.childay.activities.common.NavigationTabIndexEnum;
import com.dortafen.childay.activities.common.ThreadHelper;
import com.dortafen.childay.androidext.ChildayApplication;
import com.dortafen.childay.androidext.PublishImageView;
import com.dortafen.childay.biz.CooperationUserDO;
import com.dortafen.childay.biz.enums.ReferEnum;
import com.dortafen.childay.common.BindUserHolder;
import com.dortafen.childay.common.LocationUtil;
import com.dortafen.childay.common.MobileUseInfo;
import com.dortafen.childay.common.PhoneHolder;
import com.dortafen.childay.common.ProgressCallback;
import com.dortafen.childay.common.ResultCodes;
import com.dortafen.childay.config.Config;
import com.dortafen.childay.geolocation.GeoAddress;
import com.dortafen.childay.geolocation.Geolocation;
import com.dortafen.childay.localcache.ImageCache;
import com.dortafen.childay.locationex.GeoPointExt;
import com.dortafen.childay.remote.RemoteManager;
import com.dortafen.childay.remote.Request;
import com.dortafen.childay.remote.Response;
import com.dortafen.childay.util.ArrayUtil;
import com.dortafen.childay.util.CollectionUtil;
import com.dortafen.childay.util.ConvertUtil;
import com.dortafen.childay.util.IoUtil;
import com.dortafen.childay.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class PublishActivity extends BaseActivity implements
        DialogInterface.OnDismissListener {
    /**
     * Placeholder picture for an empty slot. Both init and the delete choice in pickPicture put it
     * back.
     */
    private static final int DEFULT_IMG_RES = R.drawable.wait_to_picture;

    /**
     * Records how the user answered the missing-location dialogs. Only ignore lets doPublish
     * continue without a location fix. init does not reset this field, so an ignore answer holds
     * for later publishes in the same activity instance.
     */
    private enum LocationSetup {
        first_visit, setup_alreay, retry, ignore
    }

    /**
     * Created in onCreate, so it is bound to the main thread. PublishProgressCallback posts its
     * progress-bar updates through it so they run on that thread.
     */
    private Handler handler;

    private LinearLayout publishMainFrame;

    private EditText itemName;

    private PublishImageView imageView1;

    private PublishImageView imageView2;

    private PublishImageView imageView3;

    /**
     * The slot the user last tapped. pickPicture sets it, and cutReturn writes the cropped bitmap
     * into it. It must keep pointing at the same view while the camera and crop activities run.
     */
    private PublishImageView currentImageView;

    private String title;

    /**
     * Choices for a slot that already holds a picture, matched by index in pickPicture: 0 retakes,
     * 1 deletes, 2 only closes the dialog.
     */
    private String[] items;

    private EditText priceEditText;

    private EditText descriptionEditText;

    private ChildayApplication childayApplication;

    /**
     * File URI of a temporary file in the image cache. The camera writes its picture here, and
     * takePic and startPhotoZoom read it back.
     */
    private Uri uri;

    private Response response;

    /**
     * Set by requestToServer and read by onDismiss, which stores its result in response. init
     * clears both.
     */
    private Future<Response> responseFuture;

    private LocationSetup currenLocationSetup = LocationSetup.first_visit;

    /**
     * NOT_LOGIN makes doPublish open the cooperation login. After that screen returns, SUCCESS or
     * IGNORE lets doPublish go on without opening it again.
     */
    private LoginResult loginResult = LoginResult.NOT_LOGIN;

    /**
     * Adds the raw fix details only when both a geolocation and its resolved address exist;
     * otherwise the map is left unchanged. Each accuracy is cast to int, so any fractional part is
     * dropped.
     */
    private void addGeolocation(Map<String, Object> data) {
        Geolocation geolocation = childayApplication.getGeolocation();
        if (geolocation != null) {
            GeoAddress geoAddress = geolocation.getGeoAddress();
            if (geoAddress != null) {
                data.put("use_ext_address", true);
                data.put("accuracy", (int) geolocation.getAccuracy());
                data.put("altitudeAccuracy", (int) geolocation
                        .getAltitudeAccuracy());
                data.put("city", geoAddress.getCity());
                data.put("country", geoAddress.getCountry());
                data.put("countryCode", geoAddress.getCountryCode());
                data.put("postalCode", geoAddress.getPostalCode());
                data.put("region", geoAddress.getRegion());
                data.put("street", geoAddress.getStreet());
                data.put("streetNumber", geoAddress.getStreetNumber());
            }
        }
    }

    /**
     * Returns an empty array for a null bitmap, and doPublish leaves empty arrays out of the
     * upload. Otherwise it compresses the bitmap to JPEG. A failed compress is only logged, and
     * whatever bytes reached the stream are still returned.
     */
    private byte[] createPictureData(Bitmap bitmap) {
        byte[] data = null;
        if (bitmap == null) {
            data = new byte[0];
        } else {
            // Full quality on wifi and 70 on any other network, which makes uploads over mobile
            // data smaller.
            int quality = this.isNetWorkWifi() ? 100 : 70;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            boolean isSuccess = bitmap.compress(CompressFormat.JPEG, quality,
                    byteArrayOutputStream);
            if (isSuccess) {
                logDebug("create picture data success.");
            } else {
                logDebug("create picture data failed.");
            }
            data = byteArrayOutputStream.toByteArray();
        }
        return data;
    }

    /**
     * The crop activity returns the bitmap under "data" because startPhotoZoom asked for
     * return-data. The slot is marked non-empty and buffered here, and doPublish later compresses
     * that buffer. A cancelled crop or a missing extras bundle leaves the slot unchanged.
     */
    private void cutReturn(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Bundle b = data.getExtras();
            if (b != null) {
                Bitmap bitmap = (Bitmap) b.getParcelable("data");
                currentImageView.setImageBitmap(bitmap);
                currentImageView.setEmpty(false);
                currentImageView.setBitmapBuffer(bitmap);

                toastShort(R.string.publish_message_take_picture_success);
            }
        }
    }

    /**
     * Each failed check shows a message and returns without sending. The rules are: at least one
     * picture, a name of 1 to 20 characters, a price from 1 to 1000000000 hundredths, a
     * description of at most 500 characters, a stored phone, a location fix unless ignored, and
     * the cooperation login when needed. Every re-entry from onActivityResult runs all the checks
     * again from the start.
     */
    private void doPublish() {
        if (isAllImageEmpty()) {
            this.alert(this.getString(R.string.publish_input_camera));
        } else {
            String itemName = this.getItemName();
            if (StringUtil.isEmpty(itemName)) {
                this.toastLong(R.string.publish_input_your_item_name_empty);
            } else if (itemName.length() > 20) {
                this.toastLong(R.string.publish_input_your_item_name_range);
            } else {
                int price = this.getPrice();
                if (price <= 0) {
                    this.toastLong(R.string.publish_input_your_price);
                } else if (price > 1000000000) {
                    this.toastLong(R.string.publish_input_your_price_range);
                } else {
                    String description = this.getDescription();
                    if (description.length() > 500) {
                        this
                                .toastLong(R.string.publish_input_your_desc_range);
                    } else {
                        // A null phone means getPhone has just opened the input screen. Publishing
                        // resumes when that screen returns PHONE_SAVE_SUBMIT.
                        String phone = this.getPhone();
                        if (!StringUtil.isEmpty(phone)) {
                            // A slot without a buffered bitmap yields an empty array, which is
                            // skipped when the binary parts are built below.
                            byte[] data1 = this.createPictureData(imageView1
                                    .getBitmapBuffer());
                            byte[] data2 = this.createPictureData(imageView2
                                    .getBitmapBuffer());
                            byte[] data3 = this.createPictureData(imageView3
                                    .getBitmapBuffer());
                            // remote request.
                            Map<String, Object> data = CollectionUtil
                                    .newHashMap();
                            // validate location.
                            GeoPointExt myGeoPointExt = LocationUtil
                                    .asGeoPoint(this.getMyLocation());
                            // Without a usable fix, and unless the user chose ignore, the dialog
                            // depends on the providers. With neither network nor GPS on, or with
                            // only one on, the user is asked to open location settings, each case
                            // with its own message. With both on but still no fix, the user gets
                            // retry or ignore. doPublish then returns, and the dialog buttons
                            // re-enter it.
                            if (this.isNullValuePoint(myGeoPointExt)
                                    && currenLocationSetup != LocationSetup.ignore) {
                                boolean openNetWork = this.isOpenNetWork();
                                boolean openGPS = this.isOpenGPS();
                                if (!openNetWork && !openGPS) {
                                    this
                                            .remindOpenLocation(R.string.publish_no_location);
                                } else if (openNetWork && openGPS) {
                                    this.remindRetryAndIgnore();
                                } else {
                                    this
                                            .remindOpenLocation(R.string.publish_no_location_part);
                                }
                                return;
                            }

                            // Validate refer.
                            ReferEnum refer = childayApplication.getRefer();
                            // With a refer set, a bound cooperation user is looked up. If one is
                            // found, the refer value and its name are added to the request. If
                            // none is found and the login has not been offered yet, the login
                            // screen opens and publishing stops. Once the login returns,
                            // publishing goes on, and the cooperation fields are added only if a
                            // bound user is found at that point.
                            if (refer != null) {
                                CooperationUserDO userDO = BindUserHolder
                                        .getUserDOByRefer(PublishActivity.this,
                                                refer.getRefer());
                                if (userDO == null) {
                                    if (loginResult == LoginResult.NOT_LOGIN) {
                                        Intent intent = new Intent(
                                                PublishActivity.this,
                                                CooperationLoginActivity.class);
                                        // The refer value travels to the login screen in the
                                        // intent's flags field.
                                        intent.setFlags(refer.getValue());
                                        this.startActivityForResult(intent, ActivityRequestCodes.COOPER_LOGIN);
                                        return;
                                    }
                                } else {
                                    data.put("refer", refer.getValue());
                                    data.put("cooperUserName", userDO
                                            .getCooperUserName());
                                }
                            }

                            // E6 coordinates are degrees times 1,000,000; for example 31.2304
                            // degrees becomes 31230400.
                            int longitudeE6 = myGeoPointExt.getLongitudeE6();
                            int latitudeE6 = myGeoPointExt.getLatitudeE6();

                            data.put("actionTarget", "itemAction");
                            data.put("actionEvent", "publishItem");
                            data.put("phone", phone);
                            data.put("longitude", longitudeE6);
                            data.put("latitude", latitudeE6);
                            data.put("name", itemName);
                            data.put("price", price);
                            data.put("description", description);
                            // Altitude is always sent as 0, whatever the fix reports.
                            data.put("altitude", 0);

                            // 添加geo原始信息.
                            addGeolocation(data);

                            // Parts are named by slot, so there can be gaps; if only the second
                            // slot has a picture, the request carries just pic2.
                            Map<String, byte[]> items = CollectionUtil
                                    .newHashMap();
                            if (!ArrayUtil.isEmpty(data1)) {
                                items.put("pic1", data1);
                            }
                            if (!ArrayUtil.isEmpty(data2)) {
                                items.put("pic2", data2);
                            }
                            if (!ArrayUtil.isEmpty(data3)) {
                                items.put("pic3", data3);
                            }

                            // The endpoint address comes from the config property
                            // childay.url.post.
                            requestToServer(
                                    Config.getConfig().getProperty(
                                            "childay.url.post"), data, items);
                        }
                    }
                }
            }
        }
    }

    /**
     * A picked gallery image goes straight to cropping. A cancelled pick or a result without a URI
     * does nothing.
     */
    private void fromAlbum(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            Uri imageUri = data.getData();
            if (imageUri != null) {
                startPhotoZoom(imageUri);
            }
        }
    }

    private String getDescription() {
        return descriptionEditText.getText().toString();
    }

    private String getItemName() {
        return itemName.getText().toString();
    }

    /**
     * Returns the stored phone if there is one. Otherwise it opens InputPhoneActivity and returns
     * null, and doPublish treats null as a reason to stop for now.
     */
    private String getPhone() {
        String retValue = PhoneHolder.getPhone(this);
        if (StringUtil.isEmpty(retValue)) {
            Intent intent = new Intent();
            intent.setClass(this, InputPhoneActivity.class);
            this.startActivityForResult(intent, ActivityRequestCodes.TAKE_PHONE_REQUEST_CODE);

            retValue = null;
        }
        return retValue;
    }

    /**
     * The price is entered in whole units and sent in hundredths, e.g. 12.5 becomes 1250. Text
     * that cannot be parsed becomes 0, and the value is rounded to the nearest hundredth.
     */
    private int getPrice() {
        int price = (int) Math.round(ConvertUtil.toDouble(priceEditText.getText()
                .toString(), 0) * 100);
        return price;
    }

    /**
     * Pushes every ancestor from the nearest parent up to the root, then pops them so the search
     * starts at the root. It returns the outermost FrameLayout ancestor, or null if there is none.
     * For a chain view, LinearLayout, FrameLayout A, FrameLayout B, it returns B.
     */
    private FrameLayout getTopFrame(View frame) {
        FrameLayout retVal = null;
        Stack<ViewParent> parentStack = new Stack<ViewParent>();

        ViewParent parent = frame.getParent();
        while ((parent != null)) {
            parentStack.push(parent);
            parent = parent.getParent();
        }

        while (!parentStack.empty()) {
            ViewParent targetFrame = parentStack.pop();
            if (targetFrame instanceof FrameLayout) {
                retVal = (FrameLayout) targetFrame;
                break;
            }
        }
        return retVal;
    }

    /**
     * Relies on each view's empty flag rather than on its bitmap buffer.
     */
    private boolean isAllImageEmpty() {
        return imageView1.isEmpty() && imageView2.isEmpty()
                && imageView3.isEmpty();
    }

    /**
     * Compares the reported network name with "wifi", ignoring case. A null name gives false.
     */
    private boolean isNetWorkWifi() {
        String retVal = MobileUseInfo.getMobileUseInfo().getNetWork();
        return "wifi".equalsIgnoreCase(retVal);
    }

    /**
     * A null intent, or flags equal to SUCCESS's value, counts as a successful login; any other
     * result counts as IGNORE. Either way doPublish runs again.
     */
    private void loginResult(Intent intent) {
        if (intent == null
                || intent.getFlags() == LoginResult.SUCCESS.getValue()) {
            loginResult = LoginResult.SUCCESS;
            doPublish();
        } else {
            loginResult = LoginResult.IGNORE;
            doPublish();
        }
    }

    /**
     * The dialog cannot be cancelled, so one of its two buttons must be chosen. Open marks the
     * setup as done and opens the system location settings; that result comes back under
     * SETUP_LOCATION. Ignore feeds SETUP_LOCATION_IGNORE into onActivityResult so that doPublish
     * runs again, this time without the location check.
     */
    private void remindOpenLocation(int message) {
        new AlertDialog.Builder(this).setTitle(
                this.getString(R.string.app_label_opt)).setCancelable(
                false).setMessage(message)
                .setPositiveButton(R.string.publish_label_open_location,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                currenLocationSetup = LocationSetup.setup_alreay;
                                dialog.cancel();
                                PublishActivity.this.startActivityForResult(
                                        new Intent(
                                                Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                        ActivityRequestCodes.SETUP_LOCATION);
                            }
                        }).setNegativeButton(
                        R.string.publsh_label_location_ignore,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                currenLocationSetup = LocationSetup.ignore;
                                dialog.cancel();
                                // Calls onActivityResult directly to reuse its dispatch. The
                                // result code 0 and the null intent are not read for this request
                                // code.
                                PublishActivity.this.onActivityResult(ActivityRequestCodes.SETUP_LOCATION_IGNORE, 0,
                                        null);
                            }
                        }).show();
    }

    /**
     * Shown when both providers are on but there is still no fix. Retry runs doPublish again,
     * which reads the location again. Ignore skips the location check, as it does in
     * remindOpenLocation.
     */
    private void remindRetryAndIgnore() {
        new AlertDialog.Builder(this).setTitle(
                this.getString(R.string.app_label_opt)).setCancelable(false)
                .setMessage(R.string.publish_no_location_aleady_setup)
                .setPositiveButton(R.string.publish_lable_publish_retry,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                currenLocationSetup = LocationSetup.retry;
                                dialog.cancel();
                                PublishActivity.this.onActivityResult(ActivityRequestCodes.SETUP_RETRY, 0,
                                        null);
                            }
                        }).setNegativeButton(
                        R.string.publsh_label_location_ignore,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                currenLocationSetup = LocationSetup.ignore;
                                dialog.cancel();
                                PublishActivity.this.onActivityResult(ActivityRequestCodes.SETUP_LOCATION_IGNORE, 0,
                                        null);
                            }
                        }).show();
    }

    /**
     * Builds a progress dialog from 0 to 100 that cannot be cancelled. The request gets the
     * session id, every binary picture part, and every parameter converted to text. It then runs
     * on a background thread through asyInvoke.
     */
    private void requestToServer(String uri, Map<String, Object> data,
            Map<String, byte[]> items) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(this.getString(R.string.publish_submitting));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        Request request = RemoteManager.getPostOnceRemoteManager()
                .createPostRequest(uri);
        request.setUploadFileCallback(new PublishProgressCallback(
                progressDialog));

        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);

        // The activity itself listens for the dismissal, so onDismiss collects the result whenever
        // the dialog closes.
        progressDialog.setOnDismissListener(PublishActivity.this);

        progressDialog.show();

        // add session.
        childayApplication.appendSessionId(request);

        for (Map.Entry<String, byte[]> entry : items.entrySet()) {
            request.addBinaryItem(entry.getKey(), entry.getValue());
        }
        // Every value, including the ints and the boolean flag, goes through StringUtil.toString,
        // because request parameters are sent as text.
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            request.addParameter(entry.getKey(), StringUtil.toString(entry
                    .getValue()));
        }

        // Stored so that onDismiss can wait on it.
        responseFuture = childayApplication.asyInvoke(new ThreadHelper(
                progressDialog, request));
    }

    /**
     * The bitmap from the extras, or the one decoded from the temporary file, only checks that a
     * picture exists. Cropping always starts from the temporary file URI. When the camera is
     * cancelled, focus is cleared from the main frame.
     */
    private void takePic(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Bitmap bitmap = null;
            if (data != null && data.getExtras() != null) {
                Bundle extras = data.getExtras();
                bitmap = (Bitmap) extras.get("data");
            } else {
                bitmap = uri2Bitmap(uri);
            }
            if (bitmap != null) {
                startPhotoZoom(uri);
            }
        } else {
            publishMainFrame.clearFocus();
        }
    }

    /**
     * EXTRA_OUTPUT tells the camera to write its full picture to the temporary file, which takePic
     * then reads.
     */
    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, ActivityRequestCodes.TAKE_PIC_REQUEST_CODE);
    }

    /**
     * Returns null if the file cannot be opened or decoded. The stream is closed in every case.
     */
    private Bitmap uri2Bitmap(Uri uri) {
        ContentResolver cr = this.getContentResolver();
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = cr.openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            // ignore.
        } finally {
            IoUtil.closeQuietly(in);
        }
        return bitmap;
    }

    /**
     * Entry point for the publish button. The View argument is not used.
     */
    public void handlePublish(View view) {
        this.doPublish();
    }

    /**
     * Resets the form after a publish. Null checks allow a call before onCreate has found the
     * views. The image views are marked empty again, so the next item needs its own picture.
     */
    @Override
    public void init() {
        // init field.
        if (imageView1 != null) {
            imageView1.setEmpty(true);
            imageView1.setBitmapBuffer(null);
            imageView1.setImageResource(DEFULT_IMG_RES);
        }
        if (imageView2 != null) {
            imageView2.setEmpty(true);
            imageView2.setBitmapBuffer(null);
            imageView2.setImageResource(DEFULT_IMG_RES);
        }
        if (imageView3 != null) {
            imageView3.setEmpty(true);
            imageView3.setBitmapBuffer(null);
            imageView3.setImageResource(DEFULT_IMG_RES);
        }

        if (itemName != null) {
            itemName.setText("");
        }

        if (currentImageView != null) {
            currentImageView.setBitmapBuffer(null);
        }

        if (priceEditText != null) {
            priceEditText.setText("");
        }

        if (descriptionEditText != null) {
            descriptionEditText.setText("");
        }

        // init non fields.
        response = null;
        // Cleared so that a later dismissal without a new request finds no future and returns
        // early.
        responseFuture = null;

        // other.
        if (loginResult != LoginResult.IGNORE) {
            loginResult = LoginResult.NOT_LOGIN;
        }
    }

    /**
     * True when the form has any picture, a price that parses to a non-zero value, or a non-empty
     * description. The item name is not checked. Text that does not parse gives price 0, so it
     * counts as empty.
     */
    @Override
    public boolean isSwitchRemind() {
        boolean isImageEmpty = isAllImageEmpty();
        boolean isPriceEmpty = getPrice() == 0;

        // description.
        String desc = getDescription();
        boolean isDescEmpty = StringUtil.isEmpty(desc);

        return !isImageEmpty || !isPriceEmpty || !isDescEmpty;
    }

    /**
     * Receives results from the launched activities and direct calls from the location dialogs.
     * Several branches lead back into doPublish.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case ActivityRequestCodes.TAKE_PIC_REQUEST_CODE:
            takePic(resultCode, data);
            break;

        case ActivityRequestCodes.TAKE_PHONE_REQUEST_CODE:
            // Only a submitted phone resumes publishing; any other result leaves the form as it
            // is.
            if (resultCode == ResultCodes.PHONE_SAVE_SUBMIT) {
                this.doPublish();
            }
            break;

        case ActivityRequestCodes.PHONE_ALBUM:
            fromAlbum(resultCode, data);
            break;

        case ActivityRequestCodes.USER_CUT_PIC:
            cutReturn(resultCode, data);
            break;

        case ActivityRequestCodes.SETUP_LOCATION_IGNORE:
        case ActivityRequestCodes.SETUP_RETRY:
            this.doPublish();
            break;

        case ActivityRequestCodes.COOPER_LOGIN:
            loginResult(data);
            break;

        default:
            break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The views are looked up here, and every later handler relies on them; the picture-slot
        // fields are cast to PublishImageView.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.publish);

        imageView1 = (PublishImageView) findViewById(R.id.publish_image_view_1);

        imageView2 = (PublishImageView) findViewById(R.id.publish_image_view_2);

        imageView3 = (PublishImageView) findViewById(R.id.publish_image_view_3);

        publishMainFrame = (LinearLayout) findViewById(R.id.publish_main_frame);

        // editText.
        itemName = (EditText) findViewById(R.id.publish_name);

        priceEditText = (EditText) findViewById(R.id.publish_price);

        descriptionEditText = (EditText) findViewById(R.id.publish_description);

        childayApplication = (ChildayApplication) this.getApplication();

        title = this.getString(R.string.publish_choice_image_title);
        items = new String[] {
                this.getString(R.string.publish_choice_take_photo_again),
                this.getString(R.string.publish_choice_image_delete),
                this.getString(R.string.publish_choice_image_cancel) };

        // The temporary file name is fixed, so each capture overwrites the previous one.
        uri = Uri.fromFile(ImageCache.getLocalCacheManager().getTargetFile(
                "baibutao_take_pic_temp.jpg"));

        // handler.
        handler = new Handler();
    }

    /**
     * Runs whenever the progress dialog closes. get() waits until the background call completes.
     * An interruption or execution failure is only logged.
     */
    public void onDismiss(DialogInterface dialog) {
        try {
            // No request has been started since the last reset, so there is nothing to collect.
            if (responseFuture == null) {
                return;
            }

            response = responseFuture.get();
        } catch (InterruptedException e) {
            Log.e(PublishActivity.class.getSimpleName(), e.toString());
        } catch (ExecutionException e) {
            Log.e(PublishActivity.class.getSimpleName(), e.toString());
        }

        if (response != null) {
            if (response.isSuccess()) {
                // reset flush
                this.setFlush(ItemLocationListActivity.class, true);
                this.setFlush(UserCenterActivity.class, true);
                new AlertDialog.Builder(this).setTitle(
                        this.getString(R.string.app_label_opt)).setCancelable(
                        false).setMessage(
                        this.getString(R.string.publish_suceess_msg))
                        .setPositiveButton(
                                this
                                        .getString(R.string.publish_btn_success_show_item_label),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        dialog.cancel();
                                        // Both buttons reset the form. This one also switches the
                                        // tab host to the item list tab.
                                        PublishActivity.this.init();
                                        PublishActivity.this.childayApplication
                                                .getTabHost()
                                                .setCurrentTab(
                                                        NavigationTabIndexEnum.ITEM_LIST
                                                                .getValue());
                                    }
                                })
                        .setNegativeButton(
                                this
                                        .getString(R.string.publish_btn_success_continue_label),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        dialog.cancel();
                                        PublishActivity.this.init();
                                    }
                                }).show();
            } else {
                // A failed publish shows the server's message and keeps the form filled in.
                this.toastLong(response.getMessage());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the top and bottom padding of the outermost FrameLayout ancestor and keeps its
        // left and right padding.
        FrameLayout frame = this.getTopFrame(publishMainFrame);
        if (frame != null) {
            frame.setPadding(frame.getPaddingLeft(), 0, frame
                    .getPaddingRight(), 0);
        }
    }

    /**
     * The tapped view must be a PublishImageView. A filled slot offers retake, delete or cancel;
     * an empty slot offers the camera or the gallery.
     */
    public void pickPicture(View view) {
        currentImageView = (PublishImageView) view;

        if (currentImageView.getBitmapBuffer() != null) {
            new AlertDialog.Builder(this).setTitle(title).setItems(items,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                // Retake empties the slot before opening the camera, so a
                                // cancelled capture leaves the slot empty.
                                currentImageView.setEmpty(true);
                                currentImageView.setBitmapBuffer(null);
                                currentImageView.setImageBitmap(null);
                                takePicture();
                            } else if (which == 1) {
                                currentImageView.setEmpty(true);
                                currentImageView.setBitmapBuffer(null);
                                currentImageView.setImageResource(DEFULT_IMG_RES);
                            }
                        }
                    }).show();
        } else {
            new AlertDialog.Builder(this).setTitle(title).setItems(
                    new String[] {
                            this.getString(R.string.publish_choice_take_photo),
                            this.getString(R.string.publish_choice_phone_album) },
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                takePicture();
                            } else if (which == 1) {
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(intent, ActivityRequestCodes.PHONE_ALBUM);
                            }
                        }
                    }).show();
        }
    }

    /**
     * Asks for a 1:1 crop whose side is the shorter screen dimension; a 1080 by 1920 screen gives
     * 1080 by 1080. return-data makes the crop activity return the bitmap in its extras, which
     * cutReturn reads.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        int height = this.getWindowInfo().heightPixels;
        int width = this.getWindowInfo().widthPixels;
        int size = Math.min(height, width);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);

        intent.putExtra("return-data", true);
        startActivityForResult(intent, ActivityRequestCodes.USER_CUT_PIC);
    }

    /**
     * 异步progress回调.
     * 
     */
    class PublishProgressCallback implements ProgressCallback {
        private ProgressDialog progressDialog;

        /**
         * Total upload size. It stays 0 until onSetMaxSize is called.
         */
        private int maxSize = 0;

        public PublishProgressCallback(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        public void onException(Exception e) {
            PublishActivity.this.logError(e.getMessage(), e);
        }

        /**
         * Sets the bar to 99 rather than 100. Closing the dialog is left to the code that runs the
         * request.
         */
        public void onFinish() {
            handler.post(new Runnable() {
                public void run() {
                    progressDialog.setProgress(99);
                }
            });
        }

        /**
         * Turns bytes sent into a percentage with integer math and caps it at 99. For example, 512
         * of 2048 gives 25, and 1 of 3 gives 33 because the multiply comes before the divide.
         */
        public void onProgress(int progress) {
            // turn to percent.
            progress = progress * 100 / this.maxSize;
            final int targetProgress = (progress >= 99) ? 99 : progress;
            handler.post(new Runnable() {
                public void run() {
                    progressDialog.setProgress(targetProgress);
                }
            });
        }

        /**
         * Raises any size below 1 to 1.
         */
        public void onSetMaxSize(int maxSize) {
            if (maxSize < 1) {
                maxSize = 1;
            }
            this.maxSize = maxSize;
        }
    }
}
