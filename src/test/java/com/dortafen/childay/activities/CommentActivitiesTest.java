/*
 * Tests the comment screens against the running server. In the first test, a freshly signed-in
 * user without a nick submits a comment. The comment screen asks the nick screen for a result,
 * that screen's validation toasts are checked, and its result is fed back so the comment posts.
 * The second test posts 25 comments on the server and checks the list screen's first page and
 * single second-page load. It then edits and deletes the first comment through its row buttons.
 * Each outcome is verified by reading the comments back from the server.
 */
package com.dortafen.childay.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortafen.childay.AppTestBase;
import com.dortafen.childay.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class CommentActivitiesTest extends AppTestBase {

    /**
     * Reads page 1 of an item's comments straight from the server, so the assertions check stored
     * state rather than what a screen shows.
     */
    private static JSONArray comments(long itemId) throws Exception {
        return query("/list/comments", "itemId", itemId, "page", 1).getJSONArray("data");
    }

    @Test
    public void withoutANickTheUserBindsOneThenTheCommentIsPosted() throws Exception {
        // A new SIM signs in as a new user who has no nick yet, and that is what sends the comment
        // screen to the nick screen.
        signInWithNewSim();
        // The item is published by a different phone's user, so the commenter is not its owner.
        long itemId = publish(otherPhoneSession(), "小提琴", 50000, 30000000, 114000000).getLong("id");
        CommentPublishActivity publish = open(CommentPublishActivity.class, new Intent().putExtra("itemId", itemId));
        ((EditText) publish.findViewById(R.id.comment_publish_content)).setText("还在吗？");
        // The handler is called directly with a null view instead of through a button click.
        publish.handleSubmit(null);

        // The record holds the intent used to open the nick screen. It is reused below to route
        // the nick screen's answer back to the comment screen.
        ShadowActivity.IntentForResult askNick = shadowOf(publish).getNextStartedActivityForResult();
        BindingUserActivity binding = open(BindingUserActivity.class, askNick.intent);
        EditText nick = (EditText) binding.findViewById(R.id.binding_user_nick);
        // An empty nick is rejected first, and a nick with a special character is rejected next.
        binding.handleSubmit(null);
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        nick.setText("豆豆!");
        binding.handleSubmit(null);
        assertEquals("昵称不能包含特殊字符 !", ShadowToast.getTextOfLatestToast());
        nick.setText("豆豆妈");
        binding.handleSubmit(null);
        // The success dialog appears only after the server answers, so the test polls for it.
        waitFor("the nick", () -> "昵称设置成功".equals(latestDialogMessage()));
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(binding).getResultCode());

        // Delivers the nick screen's result to the waiting comment screen, as onActivityResult
        // would. The comment is then sent, and the screen finishes.
        shadowOf(publish).receiveResult(askNick.intent, Activity.RESULT_OK, shadowOf(binding).getResultIntent());
        waitFor("the comment", publish::isFinishing);
        JSONArray posted = comments(itemId);
        assertEquals(1, posted.length());
        assertEquals("豆豆妈", posted.getJSONObject(0).getString("authorNick"));
        // The first comment on an item is floor 1.
        assertEquals(1, posted.getJSONObject(0).getInt("floor"));
    }

    @Test
    public void listShowsCommentsByFloorPagesOnAndTheAuthorEditsAndDeletes() throws Exception {
        String session = signInWithNewSim();
        // The nick is set on the server. Signing in again afterwards gives the session used for
        // all the posts below.
        post(session, "actionTarget", "userAction", "actionEvent", "updateNick", "nick", "乐乐");
        session = new com.dortafen.childay.tasks.AuthorUserTask(app).call();
        long itemId = publish(otherPhoneSession(), "钢琴", 900000, 30000000, 114000000).getLong("id");
        // 25 comments fill a 20-row first page and leave 5 for the second.
        for (int i = 1; i <= 25; i++) {
            post(session, "actionTarget", "itemCommentAction", "actionEvent", "publishComment", "itemId", itemId,
                    "content", "第" + i + "条", "type", 0);
        }

        CommentListActivity list = open(CommentListActivity.class, new Intent().putExtra("itemId", itemId));
        ListView listView = (ListView) list.findViewById(R.id.comment_list_list);
        waitFor("the first page", () -> listView.getAdapter() != null && listView.getAdapter().getCount() == 20);
        View first = listView.getAdapter().getView(0, null, listView);
        assertEquals("第1楼", ((TextView) first.findViewById(R.id.comment_list_comment_1_floor)).getText().toString());
        assertEquals("第1条", ((TextView) first.findViewById(R.id.comment_list_comment_2_content)).getText().toString());
        View last = listView.getAdapter().getView(19, null, listView);
        // Binding row 19, the last row of page 1, a second time must not load again. The page
        // field is expected at 3, which the message names as a single request for page 2.
        listView.getAdapter().getView(19, last, listView); // the list binds its last row again
        assertEquals("one request for page 2", 3, (int) ReflectionHelpers.getField(list, "page"));
        waitFor("the second page", () -> listView.getAdapter().getCount() == 25);

        // The edit button on the first row asks for a result. Its recorded intent is then built
        // into the edit screen directly.
        first.findViewById(R.id.comment_list_comment_3_edit).performClick();
        Intent editIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        CommentEditActivity edit = open(CommentEditActivity.class, editIntent);
        ((EditText) edit.findViewById(R.id.comment_edit_content)).setText("已经改过了");
        edit.handleSubmit(null);
        waitFor("the edit", edit::isFinishing);
        assertEquals("已经改过了", comments(itemId).getJSONObject(0).getString("content"));

        first.findViewById(R.id.comment_list_comment_3_delete).performClick();
        // Deleting asks for confirmation first; the positive button confirms it.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // The lambda cannot throw JSON's checked exceptions, so any failure is rethrown as an
        // AssertionError that fails the test.
        waitFor("the deletion", () -> {
            try {
                return comments(itemId).getJSONObject(0).getInt("deleted") == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The deleted comment stays in the list with deleted set to 1. The second comment keeps 0.
        assertTrue(comments(itemId).getJSONObject(1).getInt("deleted") == 0);
    }
}
