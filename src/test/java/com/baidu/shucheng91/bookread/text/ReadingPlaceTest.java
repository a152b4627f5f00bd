/*
 * Exercises three ways the reader returns to a place in a local book: a bookmark made from the
 * menu, the page left when the reader closed, and a progress record stored on the book service.
 * Each test writes a book file, opens it through OpenedBooks, moves or marks a page, then reopens
 * it, via the bookmark screens, a fresh reader or the service's prompt, and compares the first
 * line's location. Page turns use a tap at 0.9 of the page or the volume-down key.
 */
package com.baidu.shucheng91.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.baidu.netprotocol.UserLoginBean;
import com.baidu.pandareader.engine.layout.line.LineHeadInfo;
import com.baidu.pandareader.engine.bean.BookMarkData;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.OpenedBooks;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.favorite.BookMarkDetailActivity;
import com.baidu.shucheng91.favorite.FavoritesActivity;
import com.baidu.shucheng91.home.HomeConfig;
import com.baidu.shucheng91.util.ClickThrottle;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;
import com.google.gson.JsonObject;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Places the reader keeps in a shelf book of the store: a bookmark from its menu (listed on the bookmark page, opening the
 * reader there), and the reading progress kept on the service.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingPlaceTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    @Rule
    public OpenedBooks books = new OpenedBooks();

    /**
     * The cloud-progress test signs in, so logging out here keeps the login from reaching later
     * tests; idling the main looper runs whatever the logout posted.
     */
    @After
    public void tearDown() {
        books.close();
        AccountManager.setLoggedIn(false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * 200 numbered lines, enough for several pages, so a turned page has a first-line location
     * above 0.
     */
    private File writeBook(String name) throws Exception {
        return books.write(name, ReaderTestBooks.numberedLines("Reader1 place line %d of the shelf book.", 0, 200));
    }

    @Test
    public void aBookmarkAddedFromTheMenuIsListedAndOpensTheReaderAtItsPage() throws Exception {
        File book = writeBook("marked.txt");
        ActivityController<TextViewerActivity> reader = books.open(book, "reader1-marked");
        TextDraw page = ReaderTestBooks.firstPage(reader.get());
        // Turning to the second page first puts the mark past the book's start, which the percent
        // check below relies on.
        ReaderTestBooks.tap(reader.get(), page, 0.9f);
        long location = page.getFirstLineHeadInfo().location;
        // The item with id menu_action_fullscreen is the bookmark button; clicking it marks the
        // page whose location was just recorded.
        ReaderTestBooks.menu(reader.get(), page).findViewById(R.id.menu_action_fullscreen).performClick();
        // read on a page before leaving: the reader keeps that page as the book's progress
        ClickThrottle.reset();
        // A second turn moves the kept progress past the mark, so the last step can tell opening
        // at the mark from opening where the book was left.
        ReaderTestBooks.tap(reader.get(), page, 0.9f);
        assertTrue(page.getFirstLineHeadInfo().location > location);
        books.close(reader);

        // the bookmark page (the bookmark link) lists the book; its marks list the one made
        ActivityController<Activity> link = books.keep(Robolectric.buildActivity(Activity.class).setup());
        // Dispatch only records the started intent; FavoritesActivity is built from it below.
        NdActionDispatcher.dispatch(link.get(), "ndaction:bookmark()", "", null, null);
        FavoritesActivity favorites = books.keep(Robolectric.buildActivity(FavoritesActivity.class,
                shadowOf(link.get()).getNextStartedActivity()).setup()).get();
        ListView booksList = favorites.findViewById(R.id.a3p);
        View bookRow = null;
        // Each row's tag is a BookMarkData; the row for this book's path is clicked, which starts
        // the detail screen, and bookRow stays null if no row matches.
        for (int i = 0; i < booksList.getAdapter().getCount(); i++) {
            View row = booksList.getAdapter().getView(i, null, booksList);
            if (book.getAbsolutePath().equals(((BookMarkData) row.getTag()).getBookPath())) {
                bookRow = row;
                booksList.performItemClick(row, i, 0);
            }
        }
        assertNotNull(bookRow);
        BookMarkDetailActivity detail = books.keep(Robolectric.buildActivity(BookMarkDetailActivity.class,
                shadowOf(favorites).getNextStartedActivity()).setup()).get();
        ListView marks = detail.findViewById(R.id.ListView);
        // Exactly one mark: the single click above made one.
        assertEquals(1, marks.getAdapter().getCount());
        View mark = marks.getAdapter().getView(0, null, marks);
        // The mark holds the first-line location recorded before the click, not the later page.
        assertEquals(location, ((BookMarkData) mark.getTag()).getLocation());
        // how far into the book it is, as a whole percent (the page after the first)
        int percent = ((BookMarkData) mark.getTag()).getProgress();
        assertTrue(percent > 0 && percent < 100);

        // a tap on the mark opens the reader on the marked page, not where the book was left
        ClickThrottle.reset();
        // The throttle is reset just before, so this click is not held back after the earlier
        // ones.
        marks.performItemClick(mark, 0, 0);
        ActivityController<TextViewerActivity> atMark = books.keep(Robolectric.buildActivity(TextViewerActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup());
        TextDraw marked = ReaderTestBooks.firstPage(atMark.get());
        // Waits for layout, since getFirstLineHeadInfo can be null before it; the expected
        // location is the mark's page, one page before where the book was left.
        BookServiceRule.await(() -> marked.getFirstLineHeadInfo() != null && marked.getFirstLineHeadInfo().location == location);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // lines broken by the text's measured width
    public void aBookLeftOnAPageInTheMiddleOfAParagraphReopensOnThatPage() throws Exception {
        // one long paragraph: the pages after the first start inside it
        File book = books.write("paragraph.txt", ReaderTestBooks.numberedLines("Reader1 sentence %d of one paragraph.", 0, 300).replace('\n', ' '));
        ActivityController<TextViewerActivity> reader = books.open(book, null);
        TextDraw page = ReaderTestBooks.firstPage(reader.get());
        ClickThrottle.reset();
        // Volume-down turns one page, landing inside the single paragraph.
        reader.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        LineHeadInfo left = page.getFirstLineHeadInfo();
        // index above 0 shows the page starts partway through the paragraph, the case this test
        // needs.
        assertTrue(left.index > 0);
        books.close(reader);

        TextDraw reopened = ReaderTestBooks.firstPage(books.open(book, null).get());
        // Both location and index must match, so reopening anywhere else in the paragraph fails.
        assertEquals(left.location, reopened.getFirstLineHeadInfo().location);
        assertEquals(left.index, reopened.getFirstLineHeadInfo().index);
    }

    @Test
    public void theProgressKeptOnTheServiceMovesTheReaderThere() throws Exception {
        UserLoginBean user = SignIn.bySmsCode(service, "13900001071", true);
        // A progress record for this user and book id, at 0.6 through chapter 0, stamped with the
        // current time.
        JsonObject kept = new JsonObject();
        kept.addProperty("userId", user.getUserId());
        kept.addProperty("bookId", "reader1-cloud");
        kept.addProperty("chapter_id", 0);
        kept.addProperty("percent", 0.6f);
        kept.addProperty("update_time", System.currentTimeMillis());
        service.service().store().add("progress", kept);
        // the service's home configuration turns the cloud progress on
        HomeConfig.refresh();
        BookServiceRule.await(HomeConfig::isCloudProgressEnabled);

        File book = writeBook("cloud.txt");
        // The book id must equal the record's bookId for the reader to ask about it.
        ActivityController<TextViewerActivity> reader = books.open(book, "reader1-cloud");
        TextDraw page = ReaderTestBooks.firstPage(reader.get());
        // the reader asks whether to go to the kept place
        BookServiceRule.await(() -> askedToMove() != null);
        askedToMove().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Percent 0.6 of the file puts the page near 60 percent of its length, e.g. about 6,000 of
        // 10,000 bytes, so passing the half-mark shows the move happened.
        assertTrue(page.getFirstLineHeadInfo().location > book.length() / 2);
    }

    /**
     * Returns the first AlertDialogBuilder still showing, or null; called once inside the wait and
     * again to press its button.
     */
    private static AlertDialogBuilder askedToMove() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialogBuilder && dialog.isShowing()) {
                return (AlertDialogBuilder) dialog;
            }
        }
        return null;
    }
}
