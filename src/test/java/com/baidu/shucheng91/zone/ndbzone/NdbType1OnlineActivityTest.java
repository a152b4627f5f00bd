/*
 * Checks the online NDB chapter screen under Robolectric against the book service held by
 * BookServiceRule. Each test but the last opens the screen through openLink, which has the app's
 * start page dispatch a readbook link and builds the screen from the intent that page started. It
 * then waits with BookServiceRule.await until the chapter list, the screen's waiting state and the
 * ReaderSession's pending work have all settled. A tapped chapter is checked through the intent
 * handed to the reader and the downloaded chapter file it names. The last test calls the static
 * startChapterAction on plain activities to see when turning past the last chapter leads to the
 * purchase page.
 */
package com.baidu.shucheng91.zone.ndbzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.session.ReaderSession;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.payment.PurchaseHintActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NdbType1OnlineActivityTest {
    /**
     * A fresh book service for each test; the book ids in the links are looked up there, 1501
     * listing three chapters and 1599 none.
     */
    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Set only by openLink, so it stays null in the test that builds no chapter screen; hence the
     * null check in tearDown.
     */
    private ActivityController<NdbType1OnlineActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            // The screen is closed before cleanUp waits for the reader's pending loads and deletes
            // the downloads, so no chapter file carries over to the next test.
            controller.pause().stop().destroy();
        }
        OnlineNdbLinks.cleanUp();
    }

    private NdbType1OnlineActivity openLink(String link) {
        // dispatch also asserts that the link lands on NdbType1OnlineActivity, so a wrong route
        // fails here rather than in a later assertion.
        Intent intent = OnlineNdbLinks.dispatch(link, NdbType1OnlineActivity.class);
        controller = Robolectric.buildActivity(NdbType1OnlineActivity.class, intent).setup();
        // the screen asks for its page of chapters 100 ms after it starts loading
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return controller.get();
    }

    @Test
    public void aBookLinkListsTheChaptersFromTheBookServiceAndOpensOneInTheReader() throws Exception {
        NdbType1OnlineActivity book = openLink("ndaction:readbook(/ndb/book?bookid=1501)");
        ListView list = book.findViewById(R.id.content_list);
        // Waits until three chapters are listed, the wait state is off and the reader has no
        // pending task, so the tap below starts from a settled screen.
        BookServiceRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 && !book.isWaiting()
                && !ReaderSession.getInstance().hasPendingTask());
        // In the default order the third row, index 2, is the chapter Flood.
        assertEquals("Flood", list.getAdapter().getItem(2));

        // Cleared before every tap the test relies on, as in the other screen tests.
        ClickThrottle.reset();
        list.performItemClick(list, 2, 2);
        // The screen finishes once it has handed the chapter to the reader; waiting for the
        // reader's task as well means the downloaded file exists before it is read.
        BookServiceRule.await(() -> book.isFinishing() && !ReaderSession.getInstance().hasPendingTask());
        Intent reader = Shadows.shadowOf(book).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), reader.getComponent().getClassName());
        // absolutePath names the downloaded chapter; its UTF-8 text must be that chapter's body.
        assertEquals("The water rose all night.", new String(Files.readAllBytes(
                new File(reader.getStringExtra("absolutePath")).toPath()), StandardCharsets.UTF_8));
        // the last free chapter of a book that charges for the rest: the reader's next chapter is the purchase
        assertTrue(reader.getBooleanExtra("key_purchase_hint", false));
        // The next-chapter label carries the continue-payment string instead of a chapter title.
        assertEquals(book.getString(R.string.defaul_str_continue_payment), reader.getStringExtra("next_chapter"));
    }

    @Test
    public void inTheReversedListATappedChapterOpensThatChapter() throws Exception {
        NdbType1OnlineActivity book = openLink("ndaction:readbook(/ndb/book?bookid=1501)");
        ListView list = book.findViewById(R.id.content_list);
        BookServiceRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 && !book.isWaiting()
                && !ReaderSession.getInstance().hasPendingTask());
        // Tapping the order control reverses the list, so Flood moves from index 2 to index 0.
        book.findViewById(R.id.content_order).performClick();
        assertEquals("Flood", list.getAdapter().getItem(0));

        ClickThrottle.reset();
        // Position 0 of the reversed list must resolve to Flood, not to the chapter that was at
        // index 0 before the reversal.
        list.performItemClick(list, 0, 0);
        BookServiceRule.await(() -> book.isFinishing() && !ReaderSession.getInstance().hasPendingTask());
        Intent reader = Shadows.shadowOf(book).getNextStartedActivity();
        assertEquals("The water rose all night.", new String(Files.readAllBytes(
                new File(reader.getStringExtra("absolutePath")).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aBookTheServiceDoesNotHaveShowsAnErrorAndNoChapters() {
        NdbType1OnlineActivity book = openLink("ndaction:readbook(/ndb/book?bookid=1599)");
        // The failure shows only as a toast, so the test waits for one, and for the reader to end
        // its work before cleanUp runs.
        BookServiceRule.await(() -> ShadowToast.getLatestToast() != null && !ReaderSession.getInstance().hasPendingTask());
        assertEquals(book.getString(R.string.ndb_online_load_failed), ShadowToast.getTextOfLatestToast());
        // The list still has an adapter after the failure, just an empty one.
        assertEquals(0, ((ListView) book.findViewById(R.id.content_list)).getAdapter().getCount());
    }

    @Test
    public void turningPastTheLastChapterOpensThePurchaseOnlyWhenTheReaderWasToldToOfferIt() {
        Intent chapter = new Intent().putExtra("chapterIndex", 2).putExtra("isLast", true).putExtra("bookId", "1");
        // The outcome depends on the calling activity's own intent; this one carries no
        // key_purchase_hint.
        Activity plain = Robolectric.buildActivity(Activity.class, new Intent()).setup().get();
        NdbType1OnlineActivity.startChapterAction(plain, chapter, 2, 0);
        // Without the hint nothing is started and a toast says the last page is reached.
        assertNull(Shadows.shadowOf(plain).getNextStartedActivity());
        assertEquals(plain.getString(R.string.magazine_to_last_page), ShadowToast.getTextOfLatestToast());

        Activity offering = Robolectric.buildActivity(Activity.class,
                new Intent().putExtra("key_purchase_hint", true)).setup().get();
        // Same chapter and arguments, but this caller's intent has key_purchase_hint set to true.
        NdbType1OnlineActivity.startChapterAction(offering, chapter, 2, 0);
        ShadowActivity.IntentForResult buy = Shadows.shadowOf(offering).getNextStartedActivityForResult();
        assertEquals(PurchaseHintActivity.class.getName(), buy.intent.getComponent().getClassName());
        // The purchase page is started for a result, with this request code.
        assertEquals(4101, buy.requestCode);
    }
}
