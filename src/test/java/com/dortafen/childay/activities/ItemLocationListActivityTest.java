/*
 * Checks the nearby tab. Items are fetched for a small region around the user's placed position
 * and shown as picture cells with prices. They are also stored locally for the next start, and
 * they drop out once deleted on the server. The nearby helper places the user, opens the list and
 * waits for the progress bar to hide, which marks the end of the sync. Each assertion therefore
 * runs on a finished list.
 */
package com.dortafen.childay.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dortafen.childay.AppTestBase;
import com.dortafen.childay.R;
import com.dortafen.childay.androidext.ImageItem;
import com.dortafen.childay.androidext.ImageViewWord2;
import com.dortafen.childay.biz.ItemDO;
import com.dortafen.childay.biz.query.RegionItemQuery;
import com.dortafen.childay.common.ItemUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ItemLocationListActivityTest extends AppTestBase {

    /** Opens the nearby tab at a position and waits for its sync with the server. */
    private ItemLocationListActivity nearby(int latitudeE6, int longitudeE6) throws InterruptedException {
        placeAt(latitudeE6, longitudeE6);
        ItemLocationListActivity activity = open(ItemLocationListActivity.class, new Intent());
        // The progress bar hides when the sync ends, whether or not any items came back.
        waitFor("the sync", () -> activity.findViewById(R.id.item_list_more_progress_bar).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void nearItemsShowWithTheirPriceFarOnesDoNotAndTheCacheKeepsThem() throws Exception {
        awaitLogin();
        String seller = otherPhoneSession();
        // This item lies 2000 millionths of a degree north and 1000 east of where the user will
        // stand, well inside the searched region. The second item is half a degree north and falls
        // outside it.
        long near = publish(seller, "附近的童车", 1250, 40002000, 116001000).getLong("id");
        publish(seller, "远处的童车", 990, 40500000, 116001000);

        ItemLocationListActivity activity = nearby(40000000, 116000000);
        ListView list = (ListView) activity.findViewById(R.id.item_list_view_images);
        // Only the near item is listed.
        assertEquals(1, list.getAdapter().getCount());
        ImageItem cell = (ImageItem) list.getAdapter().getView(0, null, list).findViewById(R.id.item_list_2_img_id1);
        ImageViewWord2 picture = (ImageViewWord2) cell.getImageView();
        // The price is drawn onto the picture once the picture loads: 1250 hundredths becomes
        // ￥12.5, with the trailing zero dropped.
        waitFor("the picture", () -> "￥12.5".equals(picture.getDrawMsg()));
        assertEquals(View.GONE, activity.findViewById(R.id.item_list_view_no_items).getVisibility());

        picture.performClick();
        // Clicking the picture opens the detail screen for that item's id.
        assertEquals(near, shadowOf(activity).getNextStartedActivity().getLongExtra("id", 0));
        activity.findViewById(R.id.itemListSearch).performClick();
        assertEquals(ItemSearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // what a restart shows first: the phone's own copy, before any reply of the server
        RegionItemQuery query = new RegionItemQuery();
        // The box reaches 10000 millionths of a degree on each side of the placed position, which
        // holds the near item but not the far one.
        query.setMinLongitude(115990000);
        query.setMaxLongtitude(116010000);
        query.setMinLatitude(39990000);
        query.setMaxLatitude(40010000);
        List<ItemDO> cached = new ArrayList<>();
        // Only onLocalData is collected. It receives what the phone stored from the sync above,
        // before any server reply.
        ItemUtil.processRegionItems(query, app, new ItemUtil.ItemCallBack() {
            public void onLocalDataStart() {}
            public void onLocalData(List<ItemDO> itemDOs) { cached.addAll(itemDOs); }
            public void onRemoteDataStart() {}
            public void onRemoteData(List<ItemDO> localItemDOs) {}
            public void onException(Exception e) {}
        });
        assertEquals(1, cached.size());
        assertEquals(near, cached.get(0).getId());
        assertEquals(1250, cached.get(0).getPrice());

        // the seller deletes it: no refresh brings it back
        assertTrue(post(seller, "actionTarget", "itemAction", "actionEvent", "delItem", "id", near).isSuccess());
        // Two refreshes are run, so that neither the first sync after the deletion nor the local
        // copy it leaves brings the item back.
        for (int refresh = 0; refresh < 2; refresh++) {
            assertTrue(((ListView) nearby(40000000, 116000000).findViewById(R.id.item_list_view_images)).getAdapter()
                    .isEmpty());
        }
    }

    @Test
    public void withNothingNearTheNoItemsTextShows() throws Exception {
        awaitLogin();
        // This point is far from every position these tests publish at, so the region query finds
        // nothing.
        ItemLocationListActivity activity = nearby(-33000000, -70000000);
        // With an empty result, the no-items text is made visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.item_list_view_no_items).getVisibility());
        assertTrue(((ListView) activity.findViewById(R.id.item_list_view_images)).getAdapter().isEmpty());
    }
}
