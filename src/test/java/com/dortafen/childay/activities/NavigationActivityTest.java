/*
 * Checks that deleting an item from its detail screen while on another tab sends the user back to
 * the nearby tab and makes that tab reload. The shared state is the application's tab host and its
 * per-tab flush flags. After the switch back to tab 0, the nearby flag is found cleared and the
 * nearby list empties once it has reloaded from the server.
 */
package com.dortafen.childay.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.dortafen.childay.AppTestBase;
import com.dortafen.childay.R;

import org.junit.Test;

public class NavigationActivityTest extends AppTestBase {

    @Test
    public void nearbyTabReloadsWhenTheUserComesBackAfterADeletion() throws Exception {
        String session = awaitLogin();
        long id = publish(session, "要删的玩具", 700, 41000000, 117000000).getLong("id");
        placeAt(41000000, 117000000);
        NavigationActivity navigation = open(NavigationActivity.class, new Intent());
        addTabIndicators(app.getTabHost());
        ItemLocationListActivity nearby = open(ItemLocationListActivity.class, new Intent());
        ListView list = (ListView) nearby.findViewById(R.id.item_list_view_images);
        waitFor("the item", () -> list.getAdapter().getCount() == 1);

        TabHost tabHost = app.getTabHost();
        // Moving away from the nearby tab means the return to tab 0 below can only come from the
        // deletion flow.
        tabHost.setCurrentTab(1);
        ItemDetailActivity detail = open(ItemDetailActivity.class, new Intent().putExtra("id", id));
        waitFor("the detail", () -> detail.findViewById(R.id.foot_operation) != null
                && detail.findViewById(R.id.foot_operation).getVisibility() == View.VISIBLE);
        detail.gotoDelete(null);
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor("the deletion notice", () -> "删除成功".equals(latestDialogMessage()));
        // Dismissing the success notice is what switches back to tab 0.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);

        assertEquals(0, tabHost.getCurrentTab());
        assertFalse("the tab listener cleared the flag", app.tabFlushEnums[0].isFlush());
        // The same list instance from before the deletion empties once it reloads.
        waitFor("the reload", () -> list.getAdapter().getCount() == 0);
    }
}
