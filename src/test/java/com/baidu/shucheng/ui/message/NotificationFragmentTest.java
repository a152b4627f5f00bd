/*
 * Opens room 2 through MessageRooms and checks the notification list, which holds two
 * notifications followed by a load-more row. A tap on the reply must open CommentListActivity for
 * its book and comment. A confirmed long press on the like must delete it from the list and record
 * a delete at the service. A long press on the load-more row must do nothing, and a room number of
 * no known kind must close the screen with a toast.
 */
package com.baidu.shucheng.ui.message;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.baidu.netprotocol.MessageDetail;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng.ui.comment.CommentListActivity;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.util.OpenedScreens;
import com.nd.android.pandareader.R;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private final OpenedScreens screens = new OpenedScreens();

    /**
     * Closes every tracked screen and clears the login flag set by SignIn.
     */
    @After
    public void closeAndSignOut() {
        screens.closeAll();
        AccountManager.setLoggedIn(false);
    }

    /**
     * Lists message contents in adapter order, leaving out rows of view type 1.
     */
    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 1) {
                continue; // the load-more row
            }
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MessageDetail) {
                texts.add(((MessageDetail) item).getContent());
            }
        }
        return texts;
    }

    @Test
    public void notificationOpensTheRepliedCommentAndCanBeDeleted() {
        SignIn.bySmsCode(service, "13800000001");
        FragmentActivity activity = MessageRooms.open(screens, 2, "Notifications", 0);
        ListView list = activity.findViewById(R.id.listView);
        BookServiceRule.await(() -> texts(list).equals(java.util.Arrays.asList(
                "liked your comment", "Agreed, the ledger is the best part.")));

        // Position 1 is the reply notification, since the two notifications fill positions 0 and 1
        // ahead of the load-more row.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent detail = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1002", detail.getStringExtra("bookId"));
        assertEquals("5", detail.getStringExtra("commentId"));

        // Calls the long-click listener directly for position 0, the like notification, which is
        // expected to open the delete dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        ((AlertDialogBuilder) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the list and the service's message_deletes table must show the delete before the
        // test ends.
        BookServiceRule.await(() -> texts(list).equals(java.util.Collections.singletonList("Agreed, the ledger is the best part."))
                && !service.service().store().filter("message_deletes", d -> "9".equals(d.get("messageId").getAsString())).isEmpty());
    }

    @Test
    public void longPressOnTheLoadMoreRowOffersNoDelete() {
        SignIn.bySmsCode(service, "13800000001");
        FragmentActivity activity = MessageRooms.open(screens, 2, "Notifications", 0);
        ListView list = activity.findViewById(R.id.listView);
        // Three adapter rows with two texts means the third row, at position 2, is the load-more
        // row.
        BookServiceRule.await(() -> texts(list).size() == 2 && list.getAdapter().getCount() == 3);

        // Clears earlier dialogs, so a null latest dialog afterwards shows that this long press
        // opened none.
        ShadowDialog.reset();
        // A false result means the listener did not consume the long press.
        org.junit.Assert.assertFalse(list.getOnItemLongClickListener().onItemLongClick(list,
                list.getAdapter().getView(2, null, list), 2, 2));
        org.junit.Assert.assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void conversationOfNoKnownKindIsRefused() {
        // No sign-in is done for this case, so the room number alone decides the refusal.
        FragmentActivity activity = MessageRooms.open(screens, -1, "Nobody", 0);
        org.junit.Assert.assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.not_support_message_type),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
