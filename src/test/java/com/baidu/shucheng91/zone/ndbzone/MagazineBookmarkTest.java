/*
 * Opens a magazine from a readmag link, clicks its bookmark button and runs the dialog screen from
 * the intent that click started. The dialog's result is then fed back to the magazine by hand. The
 * bookmark is removed before the click and again at teardown, so no test depends on a bookmark
 * left by another.
 */
package com.baidu.shucheng91.zone.ndbzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.session.ReaderSession;
import com.baidu.shucheng91.favorite.BookMarkAddDiaActivity;
import com.baidu.shucheng91.util.ClickThrottle;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The online magazine's bookmark button opens the bookmark summary dialog; its OK adds the page's bookmark. */
@RunWith(RobolectricTestRunner.class)
public class MagazineBookmarkTest {
    @Rule
    public BookServiceRule service = new BookServiceRule();

    private ActivityController<MagazineOnlineActivity> controller;
    /**
     * The dialog screen has its own controller so teardown can destroy it before the magazine.
     */
    private ActivityController<BookMarkAddDiaActivity> dialog;

    @After
    public void tearDown() {
        if (dialog != null) {
            dialog.pause().stop().destroy();
        }
        if (controller != null) {
            // The bookmark is deleted while the magazine is still alive, before the magazine is
            // destroyed.
            controller.get().deleteBookmark();
            controller.pause().stop().destroy();
        }
        OnlineNdbLinks.cleanUp();
    }

    @Test
    public void theBookmarkButtonAsksForASummaryAndAddsTheBookmark() {
        controller = Robolectric.buildActivity(MagazineOnlineActivity.class,
                OnlineNdbLinks.dispatch("ndaction:readmag(/ndb/mag?bookid=5001)", MagazineOnlineActivity.class)).setup();
        MagazineOnlineActivity magazine = controller.get();
        BookServiceRule.await(() -> magazine.pageCount > 0 && !magazine.isWaiting()
                && !ReaderSession.getInstance().hasPendingTask());
        magazine.deleteBookmark();

        ClickThrottle.reset();
        magazine.findViewById(R.id.add_comment).performClick();
        // The button starts the dialog for a result; that intent is used to build the dialog
        // screen below.
        ShadowActivity.IntentForResult open = Shadows.shadowOf(magazine).getNextStartedActivityForResult();
        assertEquals(BookMarkAddDiaActivity.class.getName(), open.intent.getComponent().getClassName());
        dialog = Robolectric.buildActivity(BookMarkAddDiaActivity.class, open.intent).setup();
        ((EditText) dialog.get().findViewById(R.id.bookmark_add_dialog_summary)).setText("The cover story");
        dialog.get().findViewById(R.id.bookmark_add_dialog_ok).performClick();

        assertTrue(dialog.get().isFinishing());
        // Robolectric does not pass the result between these separately built screens, so the
        // dialog's result code and intent are handed to the magazine here.
        Shadows.shadowOf(magazine).receiveResult(open.intent, Shadows.shadowOf(dialog.get()).getResultCode(),
                Shadows.shadowOf(dialog.get()).getResultIntent());
        assertTrue(magazine.isBookmarked());
    }
}
