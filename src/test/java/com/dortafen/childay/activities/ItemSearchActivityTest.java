/*
 * Exercises the search screen. The search helper types words into the field and calls handleSearch
 * as the button would. The tests then wait for the server's answer to reach the list or the notice
 * text. Results come two items to a row and in pages. The activity's query object moves its page
 * number on with each request, and the paging test reads it by reflection to count requests.
 */
package com.dortafen.childay.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortafen.childay.AppTestBase;
import com.dortafen.childay.R;
import com.dortafen.childay.biz.query.SearchItemQuery;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ItemSearchActivityTest extends AppTestBase {

    /**
     * Focus is set on the field and also in the shadow, so code that reads the current focus finds
     * the field.
     */
    private ItemSearchActivity search(String words) {
        ItemSearchActivity activity = open(ItemSearchActivity.class, new Intent());
        EditText field = (EditText) activity.findViewById(R.id.search_edit);
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field); // Robolectric keeps the focused view apart
        field.setText(words);
        activity.handleSearch(field);
        return activity;
    }

    @Test
    public void keywordFindsPublishedItemsAndPagesOn() throws Exception {
        String session = awaitLogin();
        // A suffix from the clock keeps the keyword apart from items left by earlier runs on the
        // same server.
        String keyword = "童车" + System.nanoTime() % 100000;
        // 25 matches make a full first page of 24 and a second page of one.
        for (int i = 0; i < 25; i++) {
            publish(session, keyword + "-" + i, 1000 + i, 30000000, 120000000);
        }
        publish(session, "别的宝贝", 500, 30000000, 120000000);

        ItemSearchActivity activity = search(keyword);
        ListView list = (ListView) activity.findViewById(R.id.item_search_list);
        waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 12);
        // 24 items at two to a row give 12 rows. The footer rows are left out of the count.
        assertEquals("24 items, two a row", 12, list.getAdapter().getCount() - list.getFooterViewsCount());

        for (int row = 0; row < 12; row++) { // scrolls down the list; the last row asks for the next page
            list.getAdapter().getView(row, null, list);
        }
        list.getAdapter().getView(11, null, list); // the list binds its last row again
        SearchItemQuery query = ReflectionHelpers.getField(activity, "query"); // counts the requests sent
        // A value of 3 means the first search plus exactly one next-page request. Binding row 11 a
        // second time sent no extra request.
        assertEquals("one request for page 2", 3, query.getPageNo());
        // The second page adds one item, which makes one more row, 13 in all.
        waitFor("the second page", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 13);
        list.getAdapter().getView(12, null, list);
        // The second page came back short, so binding its row asks for no third page.
        assertEquals("the short page was the last", 3, query.getPageNo());
    }

    @Test
    public void enterSearchesOnce() throws Exception {
        awaitLogin();
        // An empty search is refused, so no progress dialog from this search is counted below.
        ItemSearchActivity activity = search("");
        EditText field = (EditText) activity.findViewById(R.id.search_edit);
        field.setText("摇篮");
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Both key down and key up are sent. The shown-dialog count rising by one proves that only
        // one of them starts a search.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("one search, one progress dialog", dialogs + 1, ShadowDialog.getShownDialogs().size());
        TextView notify = (TextView) activity.findViewById(R.id.item_search_notify);
        waitFor("the no-match message", () -> notify.getText().toString().contains("摇篮"));
    }

    @Test
    public void unknownWordShowsNoMatchAndEmptyFieldIsRefused() throws Exception {
        awaitLogin();
        ItemSearchActivity activity = search("没有这种宝贝");
        TextView notify = (TextView) activity.findViewById(R.id.item_search_notify);
        waitFor("the no-match message", () -> notify.getText().toString().contains("没有这种宝贝"));
        // With no match, the list is hidden and the notice names the searched word.
        assertEquals(View.GONE, activity.findViewById(R.id.item_search_list).getVisibility());

        search("");
        assertTrue(ShadowToast.showedToast("请输入商品关键字再搜索"));
    }
}
