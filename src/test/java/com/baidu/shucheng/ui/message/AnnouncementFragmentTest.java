/*
 * Opens room 1 through MessageRooms as a signed-in user and waits for its two announcements.
 * Tapping the book announcement must start BookDetailActivity with bookId 1001, and tapping the
 * guide must start CommWebViewActivity at the service's help page. A long press on the guide,
 * confirmed with the positive button, must delete it. The row helper builds each row view from the
 * adapter, so the taps need no layout pass.
 */
package com.baidu.shucheng.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.baidu.netprotocol.MessageDetail;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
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

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementFragmentTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Tracks every activity MessageRooms.open builds so closeAll can shut them after the test.
     */
    private final OpenedScreens screens = new OpenedScreens();

    /** Closes the screens, so their listeners and timers stop before later tests. */
    @After
    public void closeAndSignOut() {
        screens.closeAll();
        // The login flag is static AccountManager state set by SignIn, so it is cleared here for
        // later tests.
        AccountManager.setLoggedIn(false);
    }

    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MessageDetail && text.equals(((MessageDetail) item).getContent())) {
                // A fresh view is made for position i and its R.id.root child is returned, since
                // that view receives the taps.
                return list.getAdapter().getView(i, null, list).findViewById(R.id.root);
            }
        }
        // Fails the test, naming the missing text, when no message has it.
        throw new AssertionError(text);
    }

    @Test
    public void announcementsOpenTheirBookOrLinkAndCanBeDeleted() {
        SignIn.bySmsCode(service, "13800000001");
        FragmentActivity activity = MessageRooms.open(screens, 1, "Announcements", 0);
        ListView list = activity.findViewById(R.id.listView);
        BookServiceRule.await(() -> MessageRooms.texts(list).equals(java.util.Arrays.asList(
                "The Lantern Road is complete.", "Read the winter reading guide.")));

        row(list, "The Lantern Road is complete.").performClick();
        Intent book = Shadows.shadowOf(activity).getNextStartedActivity();
        assertTrue(book.getComponent().getClassName().contains("BookDetailActivity"));
        assertEquals("1001", book.getStringExtra("bookId"));

        // Moves the main looper's clock forward one second between the two taps.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(list, "Read the winter reading guide.").performClick();
        Intent page = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(CommWebViewActivity.class.getName(), page.getComponent().getClassName());
        // Only the start of the url is checked, so anything the page appends after the help path
        // is allowed.
        assertTrue(page.getStringExtra("url").startsWith(service.url("/web/help")));

        row(list, "Read the winter reading guide.").performLongClick();
        ((AlertDialogBuilder) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BookServiceRule.await(() -> MessageRooms.texts(list).equals(java.util.Collections.singletonList("The Lantern Road is complete.")));
    }
}
