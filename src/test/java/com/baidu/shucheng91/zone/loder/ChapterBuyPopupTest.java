/*
 * Follows ndaction links from the start screen, through the dispatcher, to the batch-buy page and
 * its pop-up. It checks prices, the recharge and sign-in detours, purchases, downloads, and
 * reading a bought chapter while signed out. open signs a user in or out with a coin balance,
 * follows a type 10 link, and waits until the pop-up shows and the page stops waiting. Tests then
 * tap pop-up buttons found by their visible text and read the outcome from the service's store.
 * close ends both held screens, waits for downloads and background fetches, deletes the chapter
 * folders of books 2301 and 5101, and signs out, because these outlast a test.
 */
package com.baidu.shucheng91.zone.loder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.setting.popupmenu.ReaderMenuPopup;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.Start;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.util.ClickThrottle;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;
import com.baidu.shucheng91.zone.novelzone.ChapterDownloadManager;
import com.baidu.shucheng91.zone.novelzone.ROChapterActivity;
import com.baidu.shucheng91.zone.novelzone.TROChapterActivity;
import com.google.gson.JsonObject;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The batch-buy pop-up of an online book, opened as a user reaches it: a batch link
 * (ndaction:readuserdo type 10) opens the batch-buy page (TROChapterActivity), which offers book
 * 2301's chapters (1-2 free, 3-6 3 coins each) from the first one on.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterBuyPopupTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Each controller is set only by the tests that open that screen, and close ends whichever one
     * is non-null.
     */
    private ActivityController<TROChapterActivity> controller;
    private ActivityController<TextViewerActivity> reader;

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (reader != null) {
            reader.pause().stop().destroy();
        }
        // the downloads and the reader's chapter fetches (they write the chapter files) end first
        BookServiceRule.await(() -> !ChapterDownloadManager.getInstance().isDownloading("2301")
                && ((ThreadPoolExecutor) ThreadUtils.getExecutor()).getActiveCount() == 0);
        // The chapter-0 file lies inside the book's chapter folder, so its parent is the folder
        // removed. Otherwise a later test would find chapters already on disk.
        delete(ChapterLoader.getChapterFile("2301", "0").getParentFile());
        delete(ChapterLoader.getChapterFile("5101", "0").getParentFile());
        // The login flag is cleared here so the next test does not start signed in.
        AccountManager.setLoggedIn(false);
    }

    /**
     * Deletes children first, because File.delete fails on a non-empty directory. A plain file
     * lists as null, so the loop is skipped; failed deletes are ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    /** Signs in a user of the test's own with that many coins (none: signed out), follows the batch link. */
    private TROChapterActivity open(String phone, int coins) throws Exception {
        // A null phone means the test runs signed out.
        if (phone != null) {
            SignIn.bySmsCode(service, phone, true);
            // Writes the coin count straight onto the wallet row the rule keeps for that phone.
            service.wallet(phone).addProperty("coins", coins);
        } else {
            AccountManager.setLoggedIn(false);
        }
        Intent intent = follow("10");
        // Checks that the type 10 link resolved to the batch-buy page before the test builds that
        // page from the intent.
        assertEquals(TROChapterActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(TROChapterActivity.class, intent).setup();
        TROChapterActivity page = controller.get();
        // The pop-up counts as ready once it is among the shown dialogs and the page no longer
        // reports waiting.
        BookServiceRule.await(() -> dialog() != null && !page.isWaiting());
        return page;
    }

    /** The screen a book 2301 link of that readuserdo type (9 chapters, 10 batch buy) starts. */
    private Intent follow(String type) throws Exception {
        // A launched start screen gives the dispatcher an activity to start the link's target
        // from.
        Activity start = Start.launch(Start.startIntent(null));
        // readuserdo_url is encoded so the chapters endpoint's own query stays separate from the
        // outer book URL's query.
        String link = "ndaction:readuserdo(" + service.url("/api/book?bookid=2301&siteid=0&name=The%20Copper%20Stair"
                + "&readuserdo_type=" + type + "&readuserdo_url=" + Uri.encode(service.url("/api/chapters?bookid=2301"))) + ")";
        NdActionDispatcher.dispatch(start, link, "", null, null);
        // Taking the next started intent also removes it from the queue.
        return shadowOf(start).getNextStartedActivity();
    }

    /** The pop-up, once it shows. */
    private static AlertDialogBuilder dialog() {
        // Scans the dialogs shown so far for a showing AlertDialogBuilder that holds the batch-buy
        // root. This passes over other dialogs, such as the reader menu. It returns null until the
        // pop-up appears, which the awaits rely on.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialogBuilder && dialog.isShowing()
                    && dialog.findViewById(R.id.batch_buy_dialog_root) != null) {
                return (AlertDialogBuilder) dialog;
            }
        }
        return null;
    }

    /** The pop-up's visible button with that text. */
    private static Button button(String text) {
        // Assumes the pop-up is showing; a null dialog() fails here before the assertion.
        Button found = find(dialog().getWindow().getDecorView(), text);
        assertNotNull(text, found);
        return found;
    }

    /**
     * Like a text search, but it matches only shown Buttons, so labels in hidden rows are skipped.
     */
    private static Button find(View view, String text) {
        if (view instanceof Button && view.isShown() && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    private static Button buyButton() {
        return (Button) dialog().findViewById(R.id.batch_buy_button);
    }

    private static void tap(View view) {
        // Resetting the throttle lets taps in quick succession each register.
        ClickThrottle.reset();
        view.performClick();
    }

    private int purchases(String phone) {
        // The wallet supplies the user id that links this phone to its purchase rows for book
        // 2301.
        JsonObject wallet = service.wallet(phone);
        return service.service().store().filter("purchases",
                p -> p.get("userId").equals(wallet.get("userId")) && "2301".equals(p.get("bookId").getAsString())).size();
    }

    @Test
    public void thePopupOffersTheChapterGroupsWithTheirPrices() throws Exception {
        open("13900023001", 20);
        assertEquals("Chapter 1: The Stair", text(R.id.batch_buy_title));
        button("Next 2 chapters");
        button("Next 5 chapters");
        button("Another number");
        // Nothing is chosen yet, so the price reads 0.
        assertEquals("0 coins", text(R.id.batch_buy_price));
        // Six chapters from chapter 1: chapters 1-2 are free, so 4 chapters at 3 coins make 12.
        tap(button("All 6 from here"));
        assertEquals("12 coins", text(R.id.batch_buy_price));
        assertEquals("4 chapters", text(R.id.batch_buy_charge_count));
        assertEquals("Buy now", buyButton().getText().toString());
    }

    @Test
    public void withTooFewCoinsTheBuyButtonOpensTheRechargePageAndNothingIsBought() throws Exception {
        TROChapterActivity page = open("13900023002", 5);
        // Chapters 1-5 include three paid chapters (3, 4 and 5), and 3 × 3 makes 9 coins.
        tap(button("Next 5 chapters"));
        assertEquals("9 coins", text(R.id.batch_buy_price));
        assertEquals("Not enough coins: recharge", buyButton().getText().toString());
        tap(buyButton());
        Intent recharge = shadowOf(page).getNextStartedActivity();
        // 9 coins needed minus 5 held leaves 4, the amount the recharge link carries.
        assertTrue(recharge.getStringExtra("url").contains("/web/recharge?coins=4"));
        assertEquals(0, purchases("13900023002"));
        // The failed attempt leaves no purchase rows and the balance untouched.
        assertEquals(5, service.wallet("13900023002").get("coins").getAsInt());
    }

    @Test
    public void aBoughtGroupIsDownloadedAndThePageCloses() throws Exception {
        TROChapterActivity page = open("13900023003", 20);
        tap(button("Next 5 chapters"));
        tap(buyButton());
        // The page closes after buying, so the test waits for that, for the downloads to end, and
        // for chapter file 4 to be written.
        BookServiceRule.await(() -> page.isFinishing() && !ChapterDownloadManager.getInstance().isDownloading("2301")
                && ChapterLoader.getChapterFile("2301", "4").isFile());
        // Three paid chapters make three purchase rows, and 20 − 9 leaves 11 coins.
        assertEquals(3, purchases("13900023003"));
        assertEquals(11, service.wallet("13900023003").get("coins").getAsInt());
        // Files are keyed from 0, so files 0 through 4 hold the five chapters of the group. File
        // 5, the sixth chapter, is not downloaded.
        assertTrue(ChapterLoader.getChapterFile("2301", "0").isFile());
        assertFalse(ChapterLoader.getChapterFile("2301", "5").exists());
    }

    @Test
    public void theChapterListsDownloadButtonOpensTheBatchBuyPageForASignedInReader() throws Exception {
        SignIn.bySmsCode(service, "13900023004", true);
        // A type 9 link opens the chapter list for book 2301.
        ActivityController<ROChapterActivity> list = Robolectric.buildActivity(ROChapterActivity.class, follow("9")).setup();
        try {
            ROChapterActivity page = list.get();
            // The download control is tapped only after the list reports ready.
            BookServiceRule.await(page::isReady);
            tap(page.findViewById(R.id.chapter_download_container));
            Intent batch = shadowOf(page).getNextStartedActivity();
            assertEquals(TROChapterActivity.class.getName(), batch.getComponent().getClassName());
            // The batch page is asked to show its content menu and is given the book id.
            assertTrue(batch.getBooleanExtra("show_Content_Menu", false));
            assertEquals("2301", batch.getStringExtra("bookid"));
        } finally {
            // This controller is not held in a field, so the test ends it itself even when an
            // assertion fails.
            list.pause().stop().destroy();
        }
    }

    /** The reader opened by the book's read link on that chapter (from 0), once its page shows the text. */
    private TextViewerActivity read(String bookId, int chapter, String text) throws Exception {
        // Opens the reader through a readonline link carrying the book id and the chapter index.
        Activity start = Start.launch(Start.startIntent(null));
        NdActionDispatcher.dispatch(start, "ndaction:readonline(/book/read?bookid=" + bookId + "&name=Reader"
                + "&chapterindex=" + chapter + ")", "", null, null);
        // Kept in the reader field so close can end it.
        reader = Robolectric.buildActivity(TextViewerActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        TextViewerActivity activity = reader.get();
        // The chapter counts as loaded once the current page bitmap's text contains the expected
        // text.
        BookServiceRule.await(() -> {
            TextDraw draw = ReaderTestBooks.findTextDraw(activity.getWindow().getDecorView());
            return draw != null && draw.getCurrentShowingPageBitmap() != null
                    && draw.getCurrentShowingPageBitmap().getText().contains(text);
        });
        return activity;
    }

    @Test
    public void theReaderMenusBatchBuyKeepsTheBoughtChaptersWhereTheReaderReadsThem() throws Exception {
        SignIn.bySmsCode(service, "13900051011", true);
        // A 10-coin balance for the purchase made from the reader.
        service.wallet("13900051011").addProperty("coins", 10);
        TextViewerActivity activity = read("5101", 0, "Readera's online chapter");
        // a middle tap brings the reader's menu; its download item opens the batch-buy page
        ReaderTestBooks.tap(activity, ReaderTestBooks.findTextDraw(activity.getWindow().getDecorView()), 0.5f);
        // The message names the latest dialog when it is not the reader menu.
        assertTrue(String.valueOf(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog() instanceof ReaderMenuPopup);
        View download = ShadowDialog.getLatestDialog().findViewById(R.id.menu_action_download);
        assertTrue(download.isShown());
        tap(download);
        Intent batch = shadowOf(activity).getNextStartedActivity();
        assertEquals(TROChapterActivity.class.getName(), batch.getComponent().getClassName());
        controller = Robolectric.buildActivity(TROChapterActivity.class, batch).setup();
        TROChapterActivity page = controller.get();
        BookServiceRule.await(() -> dialog() != null && !page.isWaiting());
        assertEquals("10 coins + 0 gift coins", text(R.id.batch_buy_balance));

        // From chapter 0, "All 2 from here" covers this chapter and the paid one after it.
        tap(button("All 2 from here"));
        tap(buyButton());
        BookServiceRule.await(() -> page.isFinishing() && !ChapterDownloadManager.getInstance().isDownloading("5101"));
        // 10 − 7 means 3 coins were spent on the group.
        assertEquals(7, service.wallet("13900051011").get("coins").getAsInt());
        // The first reader is ended before read assigns a new one to the field.
        reader.pause().stop().destroy();
        // the bought chapter is read from the device: signed out, the service would not give it
        AccountManager.setLoggedIn(false);
        read("5101", 1, "Readera's paid chapter stays closed until it is bought.");
    }

    @Test
    public void signedOutTheBuyLeadsToTheSignInPageAndNothingIsBought() throws Exception {
        // open with a null phone signs the user out.
        TROChapterActivity page = open(null, 0);
        tap(button("Next 5 chapters"));
        tap(buyButton());
        // Peeking leaves the intent in place, so the assertion below can still take it.
        BookServiceRule.await(() -> !page.isWaiting() && shadowOf(page).peekNextStartedActivity() != null);
        assertEquals("com.baidu.shucheng.ui.account.LoginActivity",
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Unlike after a purchase, the page is not finishing.
        assertFalse(page.isFinishing());
    }
}
