/*
 * Publishes an item on the server and wraps the stored JSON as the app's item object. It opens the
 * edit screen with that item, checks that a bad phone number is refused with a toast, then saves
 * valid changes and re-reads them from the server.
 */
package com.dortafen.childay.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dortafen.childay.AppTestBase;
import com.dortafen.childay.R;
import com.dortafen.childay.biz.ItemDO;
import com.dortafen.childay.biz.JSONHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EditActivityTest extends AppTestBase {

    @Test
    public void changesNamePricePhoneAndDescriptionAndRefusesABadPhone() throws Exception {
        String session = awaitLogin();
        // json2Item is given the item under a data key, the shape of the server's detail answer.
        ItemDO item = JSONHelper.json2Item(new JSONObject().put("data", publish(session, "旧名字", 1000, 30000000, 114000000)));
        EditActivity edit = open(EditActivity.class, new Intent().putExtra("itemDO", item));
        // Prices are kept in hundredths: 1000 is shown as 10, and the 19.9 typed below is saved as
        // 1990.
        assertEquals("10", ((EditText) edit.findViewById(R.id.edit_price)).getText().toString());

        ((EditText) edit.findViewById(R.id.edit_name)).setText("新名字");
        ((EditText) edit.findViewById(R.id.edit_price)).setText("19.9");
        ((EditText) edit.findViewById(R.id.edit_description)).setText("换了描述");
        ((EditText) edit.findViewById(R.id.edit_phone)).setText("1234");
        edit.handleEdit(null);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        ((EditText) edit.findViewById(R.id.edit_phone)).setText("13700000000");
        edit.handleEdit(null);
        waitFor("the edit", edit::isFinishing);
        // After saving, the edit screen finishes and opens the item's detail screen.
        assertEquals(ItemDetailActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        JSONObject saved = query("/detail/item", "id", item.getId()).getJSONObject("data");
        assertEquals("新名字", saved.getString("name"));
        // 19.9 times 100 gives 1990, so the entered decimal survives the conversion without
        // rounding away a cent.
        assertEquals(1990, saved.getLong("price"));
        assertEquals("13700000000", saved.getString("phone"));
        assertEquals("换了描述", saved.getString("description"));
    }
}
