/*
 * Robolectric tests of the comic detail's buy and download pop-up on comic 2005. openPopup signs
 * in a test user, sets that user's coin balance in the service wallet, opens the detail and taps
 * its buy button. It stores the pop-up that appears in a field, which the helpers groups, text and
 * action then read from. Downloads land under ChapterLoader's download directory for the book,
 * which close() deletes after signing out and finishing the detail and any reader. The last test
 * runs its own HTTP server, whose second page fails once, to check that a second download fills in
 * a page the first one missed.
 */
package com.baidu.shucheng91.bookread.cartoon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng.ui.bookdetail.BaseBookDetailActivity;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.cartoon.CartoonActivity;
import com.baidu.shucheng91.bookread.cartoon.CartoonDetailActivity;
import com.baidu.shucheng91.bookread.cartoon.common.ChapterLoader;
import com.baidu.shucheng91.bookread.cartoon.download.DownloadQueue;
import com.baidu.shucheng91.bookread.cartoon.download.DownloadStatus;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.util.ClickThrottle;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** The comic detail's download/buy button and its batch download pop-up, on comic 2005 (l1, l2 free; l3-l5 4 coins each). */
@RunWith(RobolectricTestRunner.class)
public class DownloadPopupTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Set by openPopup. The last test never opens the detail, so close() checks it for null.
     */
    private ActivityController<CartoonDetailActivity> controller;
    /**
     * Only set by the whole-book test, which opens a reader on a downloaded chapter.
     */
    private ActivityController<CartoonActivity> reader;
    /**
     * Assigned inside openPopup's await as soon as the app reports a showing pop-up.
     */
    private PopupWindow popup;

    @After
    public void close() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        if (reader != null) {
            reader.pause().stop().destroy();
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        AccountManager.setLoggedIn(false);
        // Deletes the directory that holds l1's download folder, so files from one test cannot
        // satisfy another test's file checks.
        delete(ChapterLoader.getDownloadDir("2005", "l1").getParentFile());
    }

    /**
     * A depth-first delete. Children go first because File.delete does not remove a directory that
     * still has entries, and listFiles returns null for a plain file, which ends the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    /** Signs in a user of the test's own with that many coins, opens comic 2005's detail and taps its buy button. */
    private CartoonDetailActivity openPopup(String phone, int coins) {
        SignIn.bySmsCode(service, phone, true);
        // Sets the balance directly in the service's wallet for this user, with no purchase flow.
        service.wallet(phone).addProperty("coins", coins);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        BaseBookDetailActivity.openBookDetail(caller, "2005", null, 2);
        controller = Robolectric.buildActivity(CartoonDetailActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup();
        CartoonDetailActivity activity = controller.get();
        BookServiceRule.await(() -> !activity.isWaiting());
        ClickThrottle.reset();
        activity.findViewById(R.id.book_detail_buy).performClick();
        // The pop-up is read from the application's shadow, because PopupWindow is not a Dialog
        // and ShadowDialog does not record it.
        BookServiceRule.await(() -> (popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && popup.isShowing() && !activity.isWaiting());
        return activity;
    }

    /** The rows of the pop-up's first panel. */
    private List<TextView> groups() {
        ViewGroup panels = popup.getContentView().findViewById(R.id.download_popup_panels);
        List<TextView> rows = new ArrayList<>();
        // Gathers the rows of every visible child of the panels container that is a ViewGroup
        // whose first child is a TextView. Every child of such a panel is cast to TextView.
        for (int i = 0; i < panels.getChildCount(); i++) {
            if (panels.getChildAt(i).getVisibility() == View.VISIBLE && panels.getChildAt(i) instanceof ViewGroup
                    && ((ViewGroup) panels.getChildAt(i)).getChildAt(0) instanceof TextView) {
                ViewGroup panel = (ViewGroup) panels.getChildAt(i);
                for (int j = 0; j < panel.getChildCount(); j++) {
                    rows.add((TextView) panel.getChildAt(j));
                }
            }
        }
        return rows;
    }

    private TextView text(int id) {
        return popup.getContentView().findViewById(id);
    }

    private Button action() {
        return popup.getContentView().findViewById(R.id.download_popup_action);
    }

    /**
     * Resets the throttle before each tap so that taps made in quick order are each handled.
     */
    private static void tap(View view) {
        ClickThrottle.reset();
        view.performClick();
    }

    /** Confirms the download asked for off Wi-Fi. */
    private static void confirmDownload() {
        // Scans every dialog shown so far and keeps the last one that is a showing
        // AlertDialogBuilder, which is the download confirmation.
        AlertDialogBuilder[] confirm = new AlertDialogBuilder[1];
        BookServiceRule.await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialogBuilder && dialog.isShowing()) {
                    confirm[0] = (AlertDialogBuilder) dialog;
                }
            }
            return confirm[0] != null;
        });
        confirm[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theBuyButtonOpensThePopupListingTheChapterGroupsWithTheirPrices() {
        openPopup("13900013013", 0);
        List<TextView> rows = groups();
        assertEquals(3, rows.size());
        assertEquals("Free chapters · free", rows.get(0).getText().toString());
        // The whole-book price is 12 coins: the three paid chapters l3, l4 and l5 at 4 coins each.
        assertEquals("Whole book · 12 coins", rows.get(1).getText().toString());
        assertEquals("Chapters from here", rows.get(2).getText().toString());
        // Counts the two free chapters, l1 and l2. The expected label strings are the app's own
        // text.
        assertEquals("2章", text(R.id.download_popup_free_count).getText().toString());
        assertEquals("0 coins", text(R.id.download_popup_balance).getText().toString());
        assertEquals("立即下载", action().getText().toString());
    }

    @Test
    public void theFreeChaptersAreDownloaded() {
        CartoonDetailActivity activity = openPopup("13900013014", 0);
        // The pop-up starts on the free group, so the action downloads the free chapters once the
        // download is confirmed.
        tap(action());
        confirmDownload();
        // The pop-up closes first. The book's downloading flag clears when its queued chapters are
        // done.
        BookServiceRule.await(() -> !popup.isShowing() && !activity.isWaiting() && !DownloadStatus.isDownloading("2005"));
        assertTrue(new File(ChapterLoader.getDownloadDir("2005", "l1"), "001").isFile());
        assertTrue(new File(ChapterLoader.getDownloadDir("2005", "l2"), "000").isFile());
        // No paid chapter is fetched, so l3 gets no download directory.
        assertFalse(ChapterLoader.getDownloadDir("2005", "l3").exists());
    }

    @Test
    public void theWholeBookIsBoughtWithEnoughCoinsAndItsChaptersDownloadAndReadFromTheirFiles() {
        CartoonDetailActivity activity = openPopup("13900013015", 20);
        tap(groups().get(1));
        // Choosing the whole-book row shows its price and the count of 3 chargeable chapters, and
        // the action switches to a buy label.
        assertEquals("12 coins", text(R.id.download_popup_price).getText().toString());
        assertEquals("3章", text(R.id.download_popup_charge_count).getText().toString());
        assertEquals("立即购买", action().getText().toString());
        tap(action());
        // The purchase closes the pop-up and shows a success toast. The download of the bought
        // chapters still needs confirming.
        BookServiceRule.await(() -> !popup.isShowing());
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        confirmDownload();
        // The await ends once l5, the last paid chapter, has its page file and the queue for 2005
        // has finished.
        BookServiceRule.await(() -> new File(ChapterLoader.getDownloadDir("2005", "l5"), "000").isFile()
                && !DownloadStatus.isDownloading("2005") && !activity.isWaiting());
        JsonObject wallet = service.wallet("13900013015");
        // 20 coins minus the 12-coin price leaves 8.
        assertEquals(8, wallet.get("coins").getAsInt());
        // Three purchase rows for this user and comic 2005, as many as the paid chapters.
        assertEquals(3, service.service().store().filter("purchases",
                p -> p.get("userId").equals(wallet.get("userId")) && "2005".equals(p.get("bookId").getAsString())).size());
        // back on the detail (it resumes), its button tells the comic is downloaded
        controller.pause().resume();
        TextView button = activity.findViewById(R.id.cartoon_detail_read);
        BookServiceRule.await(() -> activity.getString(R.string.book_detail_downloaded).contentEquals(button.getText()));

        // a downloaded chapter is read from its files: signed out, the service would refuse its pages
        AccountManager.setLoggedIn(false);
        // After signing out, the reader opens chapter l5. It still gets its single page from the
        // downloaded files, and the buy bar stays hidden.
        reader = Robolectric.buildActivity(CartoonActivity.class, new Intent(activity, CartoonActivity.class)
                .putExtra("bookId", "2005").putExtra("bookName", "Lantern Street").putExtra("chapterId", "l5")).setup();
        RecyclerView pages = reader.get().findViewById(R.id.cartoon_chapter_view);
        BookServiceRule.await(() -> pages.getAdapter().getItemCount() == 1 + 1 + 1);
        assertEquals(View.GONE, reader.get().findViewById(R.id.cartoon_buy).getVisibility());
    }

    @Test
    public void withoutEnoughCoinsTheWholeBookIsNotBoughtButTheRechargePageOpens() {
        CartoonDetailActivity activity = openPopup("13900013016", 5);
        tap(groups().get(1));
        // With 5 coins against a 12-coin price, the action shows the recharge label instead of a
        // buy label.
        assertEquals("余额不足，请充值购买后再下载", action().getText().toString());
        tap(action());
        Intent recharge = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommWebViewActivity.class.getName(), recharge.getComponent().getClassName());
        // The tap opens the recharge web page instead of buying, and the balance, purchase rows
        // and pop-up are left as they were.
        assertTrue(recharge.getStringExtra("url").contains("/web/recharge"));
        JsonObject wallet = service.wallet("13900013016");
        assertEquals(5, wallet.get("coins").getAsInt());
        assertTrue(service.service().store().filter("purchases",
                p -> p.get("userId").equals(wallet.get("userId"))).isEmpty());
        assertTrue(popup.isShowing());
    }

    @Test
    public void aChapterWhoseDownloadStoppedPartwayGetsItsMissingPageWhenDownloadedAgain() throws Exception {
        // a service whose chapter has two pages; the second one fails the first time it is fetched
        int[] fetches = new int[1];
        // Port 0 makes the system pick a free port. The base URL is then read back from the
        // server's address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // /pages answers with a JSON list of the two page URLs, and every other path answers
            // with the body "page".
            byte[] body = ("/pages".equals(path) ? "{\"code\":0,\"data\":[\"" + base + "/1\",\"" + base + "/2\"]}" : "page").getBytes();
            // Only /2 counts its fetches, because && skips the increment for other paths. The
            // first fetch sees 0 and gets 404; later fetches see 1 or more and get 200.
            ex.sendResponseHeaders("/2".equals(path) && fetches[0]++ == 0 ? 404 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            ZoneChapter chapter = new ZoneChapter("l1", "Chapter 1", 0);
            chapter.setBookId("2005");
            chapter.setChapterUrl(base + "/pages");
            // The first pass stops with page 2 missing. The second pass queues the same chapter
            // again and fetches only what is still needed, and each pass waits for the queue to
            // finish.
            for (int i = 0; i < 2; i++) {
                DownloadQueue.getInstance().addChapters(new ZoneChapter[] {chapter}, "2005");
                BookServiceRule.await(() -> !DownloadStatus.isDownloading("2005"));
            }
            // Both pages are now on disk, so loadPages returns 2.
            assertEquals(2, new ChapterLoader().loadPages(chapter).size());
        } finally {
            // Stops the server at once in the finally block, so a failing assertion cannot leave
            // the port open.
            server.stop(0);
        }
    }
}
