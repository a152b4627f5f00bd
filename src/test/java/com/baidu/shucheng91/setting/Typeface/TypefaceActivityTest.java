/*
 * Signs a user in against the test book service, opens a 100-line book in the reader and reaches
 * the font screen through the reading-settings dialog's "more fonts" button. openFonts does that
 * shared set-up and returns the TypefaceActivity once its list holds two fonts and it has stopped
 * waiting. Each test then taps a row's action button and polls with BookServiceRule.await until
 * the result shows in a toast, the saved font name, the font file and the coin balance. The first
 * test also compares the first page's end location before and after the font is applied. close()
 * deletes both font files from the shared fonts folder and signs out.
 */
package com.baidu.shucheng91.setting.Typeface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.OpenedBooks;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.download.DownloadManagerService;
import com.baidu.shucheng91.payment.BaseBuyPaymentTest;
import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.util.ClickThrottle;

import com.google.gson.JsonObject;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The font screen (from the reader's settings menu) lists the service's fonts; a free one is fetched and used, a priced one must
 * be bought. Native graphics: the legacy Paint measures text alike in every font.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TypefaceActivityTest {

    /**
     * The fake book service that sign-in, the font list, purchases and downloads all talk to.
     */
    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Writes and opens books in the reader and holds the controllers it opens or is given through
     * keep(), so that close() can end them.
     */
    @Rule
    public OpenedBooks books = new OpenedBooks();

    /**
     * The book file openFonts writes; the first test opens it again after closing the reader.
     */
    private File book;
    /**
     * The reader opened in openFonts; the first test reads its first page and closes it before
     * reopening the book.
     */
    private ActivityController<TextViewerActivity> reader;

    @After
    public void close() {
        // Closes the reader and the font screen that books keeps, then clears the static sign-in
        // state so it does not reach the next test.
        books.close();
        AccountManager.setLoggedIn(false);
        // the fonts folder is shared by the run's tests
        new File(TypefaceUtils.TYPEFACE_DIR, "Songti.ttf").delete();
        new File(TypefaceUtils.TYPEFACE_DIR, "Heiti.ttf").delete();
    }

    @Test
    public void aFreeFontIsDownloadedAndUsedWhileAPricedOneNeedsCoins() throws Exception {
        // This account is given no coins, so the 30-coin font cannot be bought.
        TypefaceActivity activity = openFonts("13900001100");
        ListView list = activity.findViewById(R.id.lv_typeface);
        TextDraw page = ReaderTestBooks.firstPage(reader.get());
        // The end of the first page in the default font: the baseline for the layout after the
        // font change.
        long endBefore = page.getCurrentShowingPageBitmap().getEndLocation();

        // Row 1 of the adapter is Heiti, the priced font; row 0 is Songti, the free one.
        View heiti = list.getAdapter().getView(1, null, list);
        TextView buy = heiti.findViewById(R.id.typeface_action);
        assertEquals("Buy (30 coins)", buy.getText().toString());
        buy.performClick();
        // The purchase answer arrives asynchronously, so the test polls for the refusal toast.
        BookServiceRule.await(() -> "Not enough coins for Heiti (30 coins)".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A refused purchase writes no font file.
        assertFalse(new File(TypefaceUtils.TYPEFACE_DIR, "Heiti.ttf").exists());

        View songti = list.getAdapter().getView(0, null, list);
        songti.findViewById(R.id.typeface_action).performClick();
        // Download and apply are asynchronous; the test waits for both the saved name and the end
        // of the activity's waiting state.
        BookServiceRule.await(() -> "Songti".equals(AppSettings.getTypefaceName()) && !activity.isWaiting());
        // More than 1000 bytes shows that real font data was written, not just an empty file.
        assertTrue(new File(TypefaceUtils.TYPEFACE_DIR, "Songti.ttf").length() > 1000);
        // The font change is announced by a broadcast with this action.
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "action.refreshFont".equals(i.getAction())));
        // the open page is laid out again in the font (its wider letters): it starts where it did and holds less of the book
        assertEquals(0, page.getCurrentShowingPageBitmap().getStartLocation());
        long endAfter = page.getCurrentShowingPageBitmap().getEndLocation();
        // On failure, the message shows both end locations.
        assertTrue(endAfter + " < " + endBefore, endAfter < endBefore);
        // the book opened again is laid out in it
        books.close(reader);
        // The reopened book's first page ends where the relaid page did, so the saved font is used
        // again when a book is opened.
        assertEquals(endAfter, ReaderTestBooks.firstPage(books.open(book, null).get()).getCurrentShowingPageBitmap().getEndLocation());
    }

    @Test
    public void aPricedFontIsBoughtWithTheUsersCoinsThenDownloadedAndUsed() throws Exception {
        TypefaceActivity activity = openFonts("13900001101");
        // Credits 50 coins to this account and returns the wallet row the service keeps, which is
        // read after the purchase.
        JsonObject wallet = BaseBuyPaymentTest.credit(service, "13900001101", 50);
        ListView list = activity.findViewById(R.id.lv_typeface);

        // openFonts clicked just before this, so the throttle is reset to keep this tap from being
        // refused as too soon.
        ClickThrottle.reset();
        list.getAdapter().getView(1, null, list).findViewById(R.id.typeface_action).performClick();
        BookServiceRule.await(() -> "Heiti".equals(AppSettings.getTypefaceName()) && !activity.isWaiting());
        assertTrue(new File(TypefaceUtils.TYPEFACE_DIR, "Heiti.ttf").length() > 1000);
        // 50 coins credited minus the 30-coin price leaves 20.
        assertEquals(20, wallet.get("coins").getAsInt());
    }

    /** Signs the user in and opens the font screen from a book's reading-settings menu ("more fonts"); waits for its list. */
    private TypefaceActivity openFonts(String phone) throws Exception {
        SignIn.bySmsCode(service, phone, true);
        // A plain activity, used only as the context for the binding intent.
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        Intent bind = new Intent(app, DownloadManagerService.class);
        // Creates the real download service and registers its binder with the shadow application,
        // so a bindService call for this component is connected to it.
        DownloadManagerService downloads = Robolectric.buildService(DownloadManagerService.class, bind).create().get();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadManagerService.class), downloads.onBind(bind));

        // the reading-settings menu of a book in the reader: "more fonts"
        book = books.write("fonts.txt", ReaderTestBooks.numberedLines("Line %d of a book to set a font for: the"
                + " ferry crossed the bay twice a day, and the keeper rang the bell when it left the pier.", 0, 100));
        reader = books.open(book, null);
        // A tap at 0.5 of the first page, its middle, brings up the reading-settings dialog read
        // in the next steps.
        ReaderTestBooks.tap(reader.get(), ReaderTestBooks.firstPage(reader.get()), 0.5f);
        // The tap above counts for the throttle, so it is reset before the "more fonts" click.
        ClickThrottle.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.font_more).performClick();
        // Robolectric records the started activity instead of launching it; the test checks its
        // target and builds the screen from it.
        Intent fonts = Shadows.shadowOf(reader.get()).getNextStartedActivity();
        assertEquals(TypefaceActivity.class.getName(), fonts.getComponent().getClassName());
        // Handed to books so it is closed together with the reader.
        TypefaceActivity activity = books.keep(Robolectric.buildActivity(TypefaceActivity.class, fonts).setup()).get();
        ListView list = activity.findViewById(R.id.lv_typeface);
        // The service offers two fonts; the test waits until both are listed and loading has
        // ended.
        BookServiceRule.await(() -> list.getAdapter().getCount() == 2 && !activity.isWaiting());
        return activity;
    }
}
