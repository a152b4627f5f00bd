/*
 * Robolectric tests of the store's free-book card. Each test adds a PageFragment to a
 * FragmentActivity and lets BookServiceRule serve the page. It then lays out the RecyclerView by
 * hand and waits until the expected views or adapter counts appear. The receive flow runs from the
 * card's button, through the gift dialog, to the bookshelf, and a fresh copy of the page must then
 * show the book as already received. Other tests put their own page specs into the service's
 * store: an expired card must be removed with one adapter refresh per copy, and a card without a
 * subtitle must still show its books.
 */
package com.baidu.shucheng.modularize.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.shucheng.modularize.PageFragment;
import com.baidu.shucheng.modularize.db.PageRecordDao;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.zone.personal.GiftAssetsDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import bookservice.BookServiceRule;
import bookservice.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReceiveBookViewTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * The store page "receive" (one free-book card), laid out; its first book's receive button once
     * it says the text (the page's cached copy comes first, then the service's answer).
     */
    private static TextView firstReceiveButton(FragmentActivity activity, String text) {
        PageFragment page = PageFragment.newInstance("receive");
        page.setUserVisibleHint(true);
        // commitNow runs the transaction synchronously, so the fragment's view already exists when
        // getView is read on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        final RecyclerView list = (RecyclerView) page.getView();
        BookServiceRule.await(() -> {
            // The list is measured and laid out on every check, so items bound since the last
            // check become child views that findViewById can reach.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 2000);
            View button = list.findViewById(R.id.main_module_book_receive_btn);
            // The wait matches the button's text, not just its presence, so the caller can wait
            // past whichever copy of the page, cached or served, appears first.
            return button != null && text.equals(((TextView) button).getText().toString());
        });
        // During the wait the button could belong to any item, because findViewById returns the
        // first match in the tree; here the first item's own button is looked up.
        View first = list.findViewById(R.id.main_receive_book_item1);
        assertEquals("Salt and Iron", ((TextView) first.findViewById(R.id.main_module_book_title)).getText().toString());
        return first.findViewById(R.id.main_module_book_receive_btn);
    }

    @Test
    public void aSignedInReaderReceivesAFreeBookAndSeesItInTheGiftDialog() {
        // Sign-in happens before the activity is built, so the page is created for a signed-in
        // reader.
        SignIn.bySmsCode(service, "13900017017", true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TextView button = firstReceiveButton(activity, "Get it free");

        button.performClick();
        // The receive request finishes after performClick returns, so the test waits until the
        // latest dialog is a GiftAssetsDialog before checking it.
        BookServiceRule.await(() -> ShadowDialog.getLatestDialog() instanceof GiftAssetsDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Once the dialog shows, the card's button reads "Received" and is disabled.
        assertEquals("Received", button.getText().toString());
        assertFalse(button.isEnabled());

        // the gift window's button puts the book on the shelf
        TextView add = dialog.findViewById(R.id.gift_single_button);
        assertEquals("Add to shelf", add.getText().toString());
        add.performClick();
        // The shelf button is disabled straight after the click, and the book only appears on the
        // shelf later, as the wait below shows.
        assertFalse(add.isEnabled());
        try {
            // getBookIds maps a book id to its file path, so the entry for 1002 marks the add as
            // finished.
            BookServiceRule.await(() -> BookshelfManager.getInstance().getBookIds().containsKey("1002"));
            // The file name minus its last extension must be the title: the regex drops the final
            // dot and everything after it, so a file named "Salt and Iron.ndl" gives "Salt and
            // Iron".
            assertEquals("Salt and Iron", new File(BookshelfManager.getInstance().getBookIds().get("1002")).getName()
                    .replaceFirst("\\.[^.]*$", ""));
        } finally {
            // The shelf record and its file are removed even when an assertion fails. The path is
            // read before the record is removed, and deleting the file is skipped if the add never
            // produced one.
            String path = BookshelfManager.getInstance().getBookIds().get("1002");
            BookShelfDao.removeBooks(Collections.singletonList("1002"), Collections.emptyList());
            if (path != null) {
                new File(path).delete();
            }
        }

        // the page knows the book is taken when it is shown again
        FragmentActivity again = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A second activity opens the same page; its button must settle on "Received" and be
        // disabled, so the taken state outlives the first page instance.
        assertFalse(firstReceiveButton(again, "Received").isEnabled());
    }

    @Test
    public void withoutSigningInTheBookIsNotGiven() {
        // The reader is marked signed out before the page is built, so the click must be refused.
        AccountManager.setLoggedIn(false);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TextView button = firstReceiveButton(activity, "Get it free");
        button.performClick();
        // The refusal shows as a toast; the wait ends once any toast text exists, and then its
        // exact text and the still-enabled button are checked.
        BookServiceRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Sign in to receive the book", ShadowToast.getTextOfLatestToast());
        assertTrue(button.isEnabled());
    }

    /** The page (laid out), its adapter's changes counted from the start. */
    private static RecyclerView openCounting(FragmentActivity activity, String pageId, final AtomicInteger changes) {
        PageFragment page = PageFragment.newInstance(pageId);
        page.setUserVisibleHint(true);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        RecyclerView list = (RecyclerView) page.getView();
        // The observer is registered before any data arrives, so every whole-set change from the
        // first load on is counted. onChanged fires for notifyDataSetChanged, not for item-range
        // notifications.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes.incrementAndGet();
            }
        });
        return list;
    }

    /**
     * Lays the list out at 1080 by 2000 and always returns true, so it can lead an && chain inside
     * an await condition and refresh the layout before the counts are read.
     */
    private static boolean laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return true;
    }

    @Test
    public void aCardWhoseTimeIsUpIsTakenOffWithOneRefreshEachTimeItIsShown() {
        // The page spec holds one receive_book card whose end_time has passed and one book. Adding
        // it under store_pages lets PageFragment load page id receive-ended from the service.
        JsonObject spec = new JsonObject();
        spec.addProperty("id", "receive-ended");
        spec.add("cards", new JsonParser().parse("[{\"cardid\": \"receive-ended-1\", \"cardkey\": \"gift\", \"type\": \"receive_book\","
                + " \"data\": {\"main_title\": \"Free books for you\", \"sub_title\": \"Take one before they go\","
                + " \"end_time\": \"2020-01-01 00:00:00\"}, \"books\": [\"1002\"]}]"));
        Store store = service.service().store();
        store.add("store_pages", spec);
        ActivityController<FragmentActivity> first = Robolectric.buildActivity(FragmentActivity.class).setup();
        // second stays null until its activity is built, so the finally block only destroys it
        // when it exists.
        ActivityController<FragmentActivity> second = null;
        try {
            // shown once: the card's time is up, so it is taken off; the page is cached
            final AtomicInteger firstChanges = new AtomicInteger();
            final RecyclerView list = openCounting(first.get(), "receive-ended", firstChanges);
            // First display counts two changes, the card's arrival and its removal, and leaves
            // zero items in the adapter.
            BookServiceRule.await(() -> laidOut(list) && firstChanges.get() == 2 && list.getAdapter().getItemCount() == 0);
            // The record count is read on a separate single thread and taken from its Future. The
            // wait ends when exactly one record is stored for the page.
            BookServiceRule.await(() -> {
                try {
                    return Executors.newSingleThreadExecutor().submit(
                            () -> PageRecordDao.get(first.get()).getRecords("receive-ended").size()).get() == 1;
                } catch (Exception e) {
                    // A failed query is turned into an AssertionError, so it ends the test rather
                    // than counting as a false check.
                    throw new AssertionError(e);
                }
            });

            // shown again: the cached card (the service waits for its store meanwhile), then the
            // service's copy in the same card; each is taken off with one refresh
            second = Robolectric.buildActivity(FragmentActivity.class).setup();
            final AtomicInteger changes = new AtomicInteger();
            final RecyclerView again;
            // While the store's lock is held, only the cached card can arrive. The two changes
            // counted inside this block are that card's arrival and its removal.
            synchronized (store) {
                again = openCounting(second.get(), "receive-ended", changes);
                BookServiceRule.await(() -> laidOut(again) && changes.get() == 2 && again.getAdapter().getItemCount() == 0);
            }
            // After the lock is released, the served copy arrives and is removed too, 2 + 2 = 4
            // changes. Waiting for at least four and then asserting exactly four catches a count
            // that has already run past.
            BookServiceRule.await(() -> laidOut(again) && changes.get() >= 4 && again.getAdapter().getItemCount() == 0);
            assertEquals(4, changes.get());
        } finally {
            // Each activity is taken through pause, stop and destroy, whatever the test's outcome.
            first.pause().stop().destroy();
            if (second != null) {
                second.pause().stop().destroy();
            }
        }
    }

    @Test
    public void aCardWithoutASubtitleStillShowsItsBooks() {
        JsonObject spec = new JsonObject();
        spec.addProperty("id", "receive-plain");
        // The card's data has main_title only, with no sub_title, and lists two books.
        spec.add("cards", new JsonParser().parse("[{\"cardid\": \"receive-plain-1\", \"cardkey\": \"gift\", \"type\": \"receive_book\","
                + " \"data\": {\"main_title\": \"Free books for you\"}, \"books\": [\"1002\", \"1005\"]}]"));
        service.service().store().add("store_pages", spec);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        try {
            final RecyclerView list = openCounting(controller.get(), "receive-plain", new AtomicInteger());
            BookServiceRule.await(() -> laidOut(list) && list.findViewById(R.id.main_receive_book_main_title) != null);
            View first = list.findViewById(R.id.main_receive_book_item1);
            // isShown is true only if the item and every ancestor are visible, so a book row
            // hidden because the subtitle is missing fails here.
            assertTrue(first != null && first.isShown());
            assertEquals("Salt and Iron", ((TextView) first.findViewById(R.id.main_module_book_title)).getText().toString());
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
