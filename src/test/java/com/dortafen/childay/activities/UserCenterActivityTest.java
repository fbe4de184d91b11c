/*
 * Checks the user center list of one's own items. The cases are an empty notice that leads to the
 * publish tab, and rows with name, price and status, newest first. They also cover paging that
 * loads each page once with pictures fetched ahead, and a long-press menu that views, edits, marks
 * sold and deletes. Each test signs in through signInWithNewSim and then expects exactly the items
 * it published. loadedList waits for an exact row count, and chooseFromMenu drives the context
 * menu as the list would.
 */
package com.dortafen.childay.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.dortafen.childay.AppTestBase;
import com.dortafen.childay.R;
import com.dortafen.childay.localcache.ImageCache;

import org.junit.Test;

public class UserCenterActivityTest extends AppTestBase {

    private static ListView loadedList(UserCenterActivity center, int count) throws InterruptedException {
        ListView list = (ListView) center.findViewById(R.id.user_center_item_list_view);
        // The count must match exactly, so a list that overshoots, for example through a repeated
        // page, also times out.
        waitFor("my items", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Long-presses row `position` and picks menu entry `entry`, as the user would. */
    private static void chooseFromMenu(UserCenterActivity center, ListView list, int position, int entry) {
        // The row is built first, as the list would have it on screen. The position also serves as
        // the id in the menu info.
        View row = list.getAdapter().getView(position, null, list);
        ContextMenu menu = new ContextMenuBuilder(center);
        // The listener the activity set on the list fills the menu, and the chosen entry goes to
        // onContextItemSelected as a tap would.
        shadowOf(list).getOnCreateContextMenuListener().onCreateContextMenu(menu, list,
                new AdapterView.AdapterContextMenuInfo(row, position, position));
        center.onContextItemSelected(menu.getItem(entry));
    }

    @Test
    public void listsMyItemsWithTheirStatusAndOffersPublishingWhenThereAreNone() throws Exception {
        String session = signInWithNewSim();
        open(NavigationActivity.class, new Intent());
        UserCenterActivity empty = open(UserCenterActivity.class, new Intent());
        // With no items the notice shows, and its button switches to tab 1.
        waitFor("the no-item notice", () -> empty.findViewById(R.id.user_center_no_item).getVisibility() == View.VISIBLE);
        empty.findViewById(R.id.user_center_no_item_btn).performClick();
        assertEquals(1, app.getTabHost().getCurrentTab());

        long sold = publish(session, "旧童装", 1500, 30000000, 114000000).getLong("id");
        // The first item is marked sold on the server before the list opens, so the list shows
        // both statuses.
        post(session, "actionTarget", "itemAction", "actionEvent", "sellItem", "id", sold);
        publish(session, "新童鞋", 2500, 30000000, 114000000);

        UserCenterActivity center = open(UserCenterActivity.class, new Intent());
        ListView list = loadedList(center, 2);
        // Rows are newest first, so row 0 is the item published last.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("新童鞋", text(newest, R.id.user_center_item_name));
        // 2500 hundredths is shown as a bare 25.
        assertEquals("25", text(newest, R.id.user_center_item_price));
        assertEquals("出售中", text(newest, R.id.user_center_item_status));
        assertEquals("已成交", text(list.getAdapter().getView(1, null, list), R.id.user_center_item_status));
    }

    @Test
    public void aLongListLoadsEachPageOnceWithEveryPictureAndItemsWithoutOne() throws Exception {
        String session = signInWithNewSim();
        // This item is published first and without pictures. It is the oldest of 21, so it falls
        // on the second page.
        assertTrue(post(session, "actionTarget", "itemAction", "actionEvent", "publishItem", "name", "无图宝贝",
                "price", 800, "description", "没有照片", "phone", "13912345678", "latitude", 30000000,
                "longitude", 114000000).isSuccess());
        String oldestPicture = null;
        for (int i = 0; i < 20; i++) {
            String picture = publish(session, "玩具" + i, 1000 + i, 30000000, 114000000).getString("pic1");
            // Only the first picture is kept. It belongs to the oldest of the 20, which is the
            // last row of the first page.
            oldestPicture = oldestPicture == null ? picture : oldestPicture;
        }
        UserCenterActivity center = open(UserCenterActivity.class, new Intent());
        ListView list = loadedList(center, 20);
        String lastOnFirstPage = oldestPicture;
        // The first page's pictures are cached at size 140, even for rows that were never bound.
        waitFor("the pictures of rows nobody scrolled to", () -> ImageCache.fileExist(lastOnFirstPage, 140));

        View last = list.getAdapter().getView(19, null, list);
        // Passing the row back as convertView copies the list rebinding its last row. The two
        // bindings together must ask for page 2 only once.
        list.getAdapter().getView(19, last, list); // the list binds its last row again
        waitFor("the second page", () -> list.getAdapter().getCount() >= 21);
        // The pause and the idle give any second request time to land before the count is checked.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("one page at a time", 21, list.getAdapter().getCount());
        // The item without a picture still binds, and it shows its price 800 as 8.
        View withoutPicture = list.getAdapter().getView(20, last, list);
        assertEquals("无图宝贝", text(withoutPicture, R.id.user_center_item_name));
        assertEquals("8", text(withoutPicture, R.id.user_center_item_price));
    }

    @Test
    public void menuViewsEditsMarksSoldAndDeletes() throws Exception {
        String session = signInWithNewSim();
        long first = publish(session, "摇摇车", 3000, 30000000, 114000000).getLong("id");
        long second = publish(session, "小書桌", 4000, 30000000, 114000000).getLong("id");
        UserCenterActivity center = open(UserCenterActivity.class, new Intent());
        ListView list = loadedList(center, 2);

        // Entry 0 opens the detail for result. Row 0 is the newer item, second.
        chooseFromMenu(center, list, 0, 0);
        Intent view = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(second, view.getLongExtra("id", 0));
        chooseFromMenu(center, list, 0, 1);
        assertEquals(EditActivity.class.getName(),
                shadowOf(center).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Entry 3 marks row 1, the first item, as sold, and the server then reports status 2 for
        // it.
        chooseFromMenu(center, list, 1, 3);
        waitFor("the sale", () -> query("/detail/item", "id", first).optJSONObject("data").optInt("status") == 2);
        // Entry 2 deletes row 0. The detail query then has no data, and the list reloads to one
        // row.
        chooseFromMenu(center, list, 0, 2);
        waitFor("the deletion", () -> !query("/detail/item", "id", second).has("data"));
        loadedList(center, 1);
    }
}
