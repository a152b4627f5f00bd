/*
 * Opens online books from ndaction read links against a local book service and checks what the
 * reader does with each chapter. A free chapter shows its text, and a link without a name takes
 * its title from the service. A paid chapter shows the buy dialog and writes no file, unless a
 * signed-in user with enough coins buys it. A chapter picked in the menu's catalogue opens, and a
 * chapter index the book lacks shows nothing and asks for no purchase. Each test builds the reader
 * from the intent that a bare Activity started for the link, and then waits on the service's
 * asynchronous answers with BookServiceRule.await. tearDown closes the activities, waits for the
 * chapter executor to go idle and deletes chapter files 0 to 3 of books 5101 and 5141.
 */
package com.baidu.shucheng91.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng.setting.popupmenu.ReaderMenuPopup;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.payment.BaseBuyPaymentTest;
import com.baidu.shucheng91.util.ClickThrottle;
import com.baidu.shucheng91.util.Views;
import com.baidu.shucheng91.zone.loder.ChapterLoader;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;
import com.baidu.shucheng91.zone.novelzone.ROChapterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import bookservice.BookServiceRule;

/** An online book opened by its read link: its chapters come from the book service. */
@RunWith(RobolectricTestRunner.class)
public class OnlineChapterTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * page is built in setUp for every test; reader and catalogue stay null unless a test builds
     * them, which tearDown checks.
     */
    private ActivityController<Activity> page;
    private ActivityController<TextViewerActivity> reader;
    private ActivityController<ROChapterActivity> catalogue;

    @Before
    public void setUp() {
        ClickThrottle.reset();
        page = Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void tearDown() {
        if (catalogue != null) {
            catalogue.pause().stop().destroy();
        }
        if (reader != null) {
            reader.pause().stop().destroy();
        }
        // page needs no null check, since setUp always builds it.
        page.pause().stop().destroy();
        AccountManager.setLoggedIn(false);
        shadowOf(Looper.getMainLooper()).idle();
        // the chapter fetches still running (they write the chapter files) end first
        BookServiceRule.await(() -> ((ThreadPoolExecutor) ThreadUtils.getExecutor()).getActiveCount() == 0);
        // Files 0 through 3 of both books are deleted so no test starts with a chapter already on
        // disk.
        for (int i = 0; i <= 3; i++) {
            ChapterLoader.getChapterFile("5101", String.valueOf(i)).delete();
            ChapterLoader.getChapterFile("5141", String.valueOf(i)).delete();
        }
    }

    /**
     * Dispatches book 5101's read link at the given index, for example open(1) sends
     * chapterindex=1, and builds the reader from the intent the page started; the reader field
     * keeps it for tearDown.
     */
    private TextViewerActivity open(int chapterIndex) {
        NdActionDispatcher.dispatch(page.get(), "ndaction:readonline(/book/read?bookid=5101&name=Signal%20Line&chapterindex="
                + chapterIndex + ")", "", null, null);
        Intent intent = shadowOf(page.get()).getNextStartedActivity();
        reader = Robolectric.buildActivity(TextViewerActivity.class, intent).setup();
        return reader.get();
    }

    @Test
    public void aFreeChapterLoadsFromTheService() {
        TextViewerActivity activity = open(0);
        // The free chapter is shown once the page text contains the service's chapter text.
        BookServiceRule.await(() -> {
            TextDraw draw = ReaderTestBooks.findTextDraw(activity.getWindow().getDecorView());
            return draw != null && draw.getCurrentShowingPageBitmap() != null
                    && draw.getCurrentShowingPageBitmap().getText().contains("Readera's online chapter");
        });
    }

    @Test
    public void aLinkWithoutTheBookNameIsTitledByTheServiceBook() {
        // This link has no name parameter, so the title must come from the service.
        NdActionDispatcher.dispatch(page.get(), "ndaction:readonline(/book/read?bookid=5101&chapterindex=0)", "", null, null);
        reader = Robolectric.buildActivity(TextViewerActivity.class, shadowOf(page.get()).getNextStartedActivity()).setup();
        TextViewerActivity activity = reader.get();
        // the book's page on the service names it (not the information's file type "ndl"); the chapter loads too
        BookServiceRule.await(() -> "Signal Line".equals(activity.getBookTitle()));
        BookServiceRule.await(() -> {
            TextDraw draw = ReaderTestBooks.findTextDraw(activity.getWindow().getDecorView());
            return draw != null && draw.getCurrentShowingPageBitmap() != null
                    && draw.getCurrentShowingPageBitmap().getText().contains("Readera's online chapter");
        });
    }

    @Test
    public void aPaidChapterShowsTheBuyPageAndStaysUnpaid() {
        TextViewerActivity activity = open(1);
        // not signed in: the service keeps the chapter back and the reader asks for the purchase
        BookServiceRule.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "3.00 coins"));
        // After the buy dialog shows, chapter 1 must have no file, and the page, if drawn at all,
        // must lack the paid text.
        assertFalse(ChapterLoader.getChapterFile("5101", "1").exists());
        assertEquals("Signal Line", activity.getBookTitle()); // the link's book name, not its file type "ndl"
        TextDraw draw = ReaderTestBooks.findTextDraw(activity.getWindow().getDecorView());
        assertTrue(draw == null || draw.getCurrentShowingPageBitmap() == null
                || !draw.getCurrentShowingPageBitmap().getText().contains("paid chapter"));
    }

    @Test
    public void aPaidChapterBoughtFromTheReaderWithEnoughCoinsShowsItsText() {
        // Signs in by SMS code and credits that user's wallet with 5 coins before the reader opens
        // chapter 1.
        SignIn.bySmsCode(service, "13800000521", true);
        JsonObject wallet = BaseBuyPaymentTest.credit(service, "13800000521", 5);
        TextViewerActivity activity = open(1);
        BookServiceRule.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "5.00 coins"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ClickThrottle.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.buy_button).performClick();
        BookServiceRule.await(() -> {
            TextDraw draw = ReaderTestBooks.findTextDraw(activity.getWindow().getDecorView());
            return draw != null && draw.getCurrentShowingPageBitmap() != null
                    && draw.getCurrentShowingPageBitmap().getText().contains("Readera's paid chapter");
        });
        // The wallet goes from 5 to 2 coins, so the purchase took 3, the same 3.00 the signed-out
        // test is asked to pay.
        assertEquals(2, wallet.get("coins").getAsInt());
        // the chapter itself was bought (the catalogue's id), not the whole book
        assertEquals("5101-2", service.service().store().find("purchases", "userId",
                wallet.get("userId").getAsString()).get("chapterId").getAsString());
    }

    @Test
    public void aChapterPickedInTheMenusCatalogueOpensInTheReader() {
        NdActionDispatcher.dispatch(page.get(), "ndaction:readonline(/book/read?bookid=5141&name=Toll%20Road&chapterindex=0)",
                "", null, null);
        reader = Robolectric.buildActivity(TextViewerActivity.class, shadowOf(page.get()).getNextStartedActivity()).setup();
        TextViewerActivity activity = reader.get();
        BookServiceRule.await(() -> shows(activity, "Gates chapter one"));
        // Draining the queue of starts for a result here leaves only starts made after the tap, so
        // the next one taken is the catalogue.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // the screens started before (the reader itself, from the page) are not the catalogue
        }

        // the menu's catalogue: the store book's chapter list, started for its result
        // (found among the shown dialogs: a late buy dialog of another test's reader may come last)
        ReaderTestBooks.tap(activity, ReaderTestBooks.findTextDraw(activity.getWindow().getDecorView()), 0.5f);
        // get fails the test if no showing ReaderMenuPopup is found; the first match is taken.
        ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ReaderMenuPopup && d.isShowing()).findFirst()
                .get().findViewById(R.id.menu_catalog).performClick();
        // peek does not consume the start, so the following get still returns it.
        BookServiceRule.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ROChapterActivity.class.getName(), open.intent.getComponent().getClassName());
        catalogue = Robolectric.buildActivity(ROChapterActivity.class, open.intent).setup();
        ListView list = Views.find(catalogue.get().getWindow().getDecorView(), ListView.class);
        // The catalogue's list fills from the service asynchronously; three items are the book's
        // three chapters.
        BookServiceRule.await(() -> list.getCount() == 3);

        // the third chapter picked: the list closes and the reader shows that chapter
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        // Picking an item finishes the catalogue; receiveResult then hands its result code and
        // intent to the reader as the system would.
        assertTrue(catalogue.get().isFinishing());
        shadowOf(activity).receiveResult(open.intent, shadowOf(catalogue.get()).getResultCode(),
                shadowOf(catalogue.get()).getResultIntent());
        BookServiceRule.await(() -> shows(activity, "Gates chapter three"));
    }

    /**
     * True only when a TextDraw is found, a page is showing and its text contains the given text;
     * a null at any step means not yet.
     */
    private static boolean shows(TextViewerActivity activity, String text) {
        TextDraw draw = ReaderTestBooks.findTextDraw(activity.getWindow().getDecorView());
        return draw != null && draw.getCurrentShowingPageBitmap() != null
                && draw.getCurrentShowingPageBitmap().getText().contains(text);
    }

    @Test
    public void aChapterTheBookDoesNotHaveShowsNothingAndAsksNoPurchase() throws Exception {
        // Book 5101 has no chapter 9.
        TextViewerActivity activity = open(9);
        // the source's answer (no such chapter) has come when its chapter is known to be missing
        BookServiceRule.await(() -> activity.bookView != null && activity.bookView.getContentInfo(true) != null
                && !activity.bookView.getContentInfo(true).isAvailable());
        // Once posted work has run, the reader must still be open, no dialog may be showing, so no
        // purchase was asked for, and no page is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        TextDraw draw = ReaderTestBooks.findTextDraw(activity.getWindow().getDecorView());
        assertTrue(draw == null || draw.getCurrentShowingPageBitmap() == null);
    }

    /**
     * Depth-first search of the view tree: true for a TextView whose text contains the string or a
     * ViewGroup with such a descendant, false for any other view.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
