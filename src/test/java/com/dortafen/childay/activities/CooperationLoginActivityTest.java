/*
 * The setup registers a new SIM with refer 1 and signs the app in with it. It then fills in and
 * submits the publish screen and captures the partner-login screen that publishing opens for a
 * result. Each test opens that screen from the captured intent and either logs in or skips. It
 * then feeds the result back to the publish screen and finds the stored item by its unique name to
 * check the partner user name.
 */
package com.dortafen.childay.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dortafen.childay.AppTestBase;
import com.dortafen.childay.R;
import com.dortafen.childay.biz.enums.ReferEnum;
import com.dortafen.childay.common.PhoneHolder;
import com.dortafen.childay.tasks.AuthorUserTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A user who came through a partner site (refer 1) is asked to log in there before publishing. */
public class CooperationLoginActivityTest extends AppTestBase {

    private PublishActivity publish;

    /**
     * The request recorded when publishing stopped for the partner login. Its intent opens the
     * partner screen and routes that screen's result back to the publish screen.
     */
    private ShadowActivity.IntentForResult partnerLogin;

    /**
     * A unique item name used to find the published item on the server.
     */
    private String name;

    @Before
    public void partnerUserPublishes() throws Exception {
        // Registers PublishActivityTest's MediaProvider under the media authority for the publish
        // screen's photo step.
        Robolectric.setupContentProvider(PublishActivityTest.MediaProvider.class, "media");
        // Waits for the app's own start-up sign-in before the SIM is changed.
        awaitLogin();
        String ssid = "8986" + System.nanoTime();
        // The SIM is registered with refer 1 before the app signs in with it, so the sign-in below
        // gives a user whose refer is the partner's.
        post(null, "actionTarget", "regAction", "actionEvent", "phoneReg", "ssid", ssid, "refer", 1);
        shadowOf(app.getTelephonyManager()).setSimSerialNumber(ssid);
        new AuthorUserTask(app).call();
        assertEquals(ReferEnum.HUSTONLINE, app.getRefer());

        // The saved phone number and position are what the publish form reads when it is filled
        // in.
        PhoneHolder.savePhone(app, "13812345678");
        placeAt(30500000, 114400000);
        publish = open(PublishActivity.class, new Intent());
        PublishActivityTest.takePhoto(publish);
        // The nanoTime suffix runs from 0 to 99999 and keeps item names apart across tests against
        // the same server.
        name = "书包" + System.nanoTime() % 100000;
        PublishActivityTest.fill(publish, name, "30");
        publish.handlePublish(null);
        partnerLogin = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(CooperationLoginActivity.class.getName(), partnerLogin.intent.getComponent().getClassName());
    }

    private JSONObject published() throws Exception {
        // Publishing is over once the success dialog shows; only then is the item looked up by
        // name.
        waitFor("the publish", () -> "发布成功！".equals(latestDialogMessage()));
        return PublishActivityTest.find(name).getJSONObject(0);
    }

    @Test
    public void partnerLoginBindsTheAccountAndThePublishCarriesIt() throws Exception {
        CooperationLoginActivity login = open(CooperationLoginActivity.class, partnerLogin.intent);
        assertTrue(((TextView) login.findViewById(R.id.coopertion_login_label_title)).getText().toString()
                .endsWith("华中大论坛"));
        // Logging in with an empty user name is refused with a toast before any request is made.
        login.handleLogin(null);
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.coopertion_user_name)).setText("hust_mama");
        ((EditText) login.findViewById(R.id.coopertion_psw)).setText("secret");
        login.handleLogin(null);
        waitFor("the partner login", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        shadowOf(publish).receiveResult(partnerLogin.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        assertEquals("hust_mama", published().getString("cooperUserName"));
    }

    @Test
    public void skippingThePartnerLoginPublishesWithoutIt() throws Exception {
        CooperationLoginActivity login = open(CooperationLoginActivity.class, partnerLogin.intent);
        // Skipping still gives a result intent, which is handed to the publish screen like a
        // login.
        login.handleIgnore(null);
        shadowOf(publish).receiveResult(partnerLogin.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        // has is false when the key is absent, so a skipped partner login leaves no partner user
        // name on the item.
        assertFalse(published().has("cooperUserName"));
    }
}
