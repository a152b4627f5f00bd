package com.baidu.shucheng91.bookread.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.widget.ListView;

import com.baidu.netprotocol.EpubBuyInfoBean;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng.ui.bookshelf.BookshelfItem;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.OpenedBooks;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.favorite.CacheLoader;
import com.baidu.shucheng91.payment.BaseBuyPaymentTest;
import com.baidu.shucheng91.util.ClickThrottle;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import bookservice.BookServiceRule;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * An EPUB shelf book opened in the reader: its first chapter, a chapter picked in its contents, a store EPUB's
 * sold chapter, turned to: closed and offered for sale until the user bought the book; a damaged file refused; the like
 * at a chapter's end.
 */
@RunWith(RobolectricTestRunner.class)
public class EpubReaderTest {
    @Rule
    public OpenedBooks books = new OpenedBooks();

    private ActivityController<TextViewerActivity> reader;

    /** Writes an EPUB (container, OPF, NCX, two sections) and opens it from the shelf (bookId null: a book of the device); its first page is laid out. */
    private TextDraw open(String bookId) throws Exception {
        File book = books.newFile("harbour.epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(book))) {
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container><rootfiles>"
                    + "<rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>");
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package><manifest>"
                    + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                    + "<item id=\"c1\" href=\"one.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c2\" href=\"two.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "</manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx><navMap>"
                    + "<navPoint><navLabel><text>The Harbour</text></navLabel><content src=\"one.xhtml\"/></navPoint>"
                    + "<navPoint><navLabel><text>The Sea</text></navLabel><content src=\"two.xhtml\"/></navPoint>"
                    + "</navMap></ncx>");
            put(zip, "OEBPS/one.xhtml", "<html><body><h1>The Harbour</h1><p>The boats slept at their ropes.</p></body></html>");
            put(zip, "OEBPS/two.xhtml", "<html><body><p>The sea woke them.</p></body></html>");
        }
        reader = books.open(book, bookId);
        return ReaderTestBooks.firstPage(reader.get());
    }

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * The store's EPUB 5161 (its id in its package file; a free chapter, then one sold) on the shelf, opened from
     * there (the shelf knows its id); its first page is laid out and the reader's asks at opening (the book's price,
     * whether the user bought it) have come.
     */
    private TextDraw openStoreBook(String name) throws Exception {
        File book = books.newFile(name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(book))) {
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container><rootfiles>"
                    + "<rootfile full-path=\"content.opf\"/></rootfiles></container>");
            put(zip, "content.opf", "<?xml version=\"1.0\"?><package><metadata><dc:identifier>5161</dc:identifier></metadata>"
                    + "<manifest><item id=\"c1\" href=\"one.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c2\" href=\"two.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                    + "<spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            put(zip, "one.xhtml", "<html><body><p>The keeper climbs the stair.</p></body></html>");
            put(zip, "two.xhtml", "<html><body><p>The lamp is lit.</p></body></html>");
        }
        BookshelfManager.addBook(new BookshelfItem.Builder(book.getPath()).setBookId("5161").setEpub(true).setShowOnShelf(true).build());
        reader = books.open(book, null);
        TextDraw page = ReaderTestBooks.firstPage(reader.get());
        BookServiceRule.await(() -> CacheLoader.getPrice("5161") != null && CacheLoader.getEpubBuyInfo("5161") != null);
        return page;
    }

    /** A volume-key turn past the chapter's last page, then the buy of the sold chapter is offered. */
    private Dialog turnToTheSoldChapter(TextDraw page) {
        assertTrue(page.isLastPage());
        ClickThrottle.reset();
        reader.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        BookServiceRule.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.buy_button) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static boolean showsTheSoldChapter(TextDraw page) {
        return page.getCurrentShowingPageBitmap() != null && page.getCurrentShowingPageBitmap().getText().contains("The lamp is lit.");
    }

    @Test
    public void aStoreEpubsSoldChapterOpensOnceTheUserBoughtTheBook() throws Exception {
        SignIn.bySmsCode(service, "13800000561", true);
        JsonObject wallet = BaseBuyPaymentTest.credit(service, "13800000561", 5);
        TextDraw page = openStoreBook("lamp-room.epub");
        Dialog buy = turnToTheSoldChapter(page);
        assertFalse(showsTheSoldChapter(page));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ReaderTestBooks.click(buy.findViewById(R.id.buy_button));
        // the service's buy info, asked again once the purchase changed the user's balance, reopens the chapter
        BookServiceRule.await(() -> showsTheSoldChapter(page) && CacheLoader.getEpubBuyInfo("5161").isBuy());
        assertEquals(2, wallet.get("coins").getAsInt());
        // and no other reader was started for the book (its id is no file)
        assertNull(shadowOf(reader.get()).getNextStartedActivity());
    }

    @Test
    public void aStoreEpubsSoldChapterStaysClosedToAUserWhoDidNotBuyIt() throws Exception {
        // another reader of this device bought the book
        SignIn.bySmsCode(service, "13800000563", true);
        EpubBuyInfoBean bought = new EpubBuyInfoBean();
        bought.setBuy(true);
        CacheLoader.saveEpubBuyInfo("5161", bought);
        SignIn.bySmsCode(service, "13800000562", true);
        TextDraw page = openStoreBook("lamp-room-unpaid.epub");
        assertFalse(CacheLoader.getEpubBuyInfo("5161").isBuy());

        turnToTheSoldChapter(page);
        assertFalse(showsTheSoldChapter(page));
    }

    @Test
    public void anEpubBookShowsItsFirstChapterText() throws Exception {
        TextDraw page = open(null);

        // the section's text, as the EPUB chapter's content parser gives it (no markup)
        assertEquals("The HarbourThe boats slept at their ropes.", page.getCurrentShowingPageBitmap().getText());
    }

    @Test
    public void theContentsOfAnEpubBookOpenTheChapterPicked() throws Exception {
        // a shelf book of the store: the reader menu's contents entry
        TextDraw page = open("reader1-epub");

        Intent open = ReaderTestBooks.contentsFromMenu(reader.get(), page, EpubInfoActivity.class);
        ActivityController<EpubInfoActivity> contents = books.keep(Robolectric.buildActivity(EpubInfoActivity.class, open).setup());
        ListView list = contents.get().findViewById(R.id.content_list);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);

        shadowOf(reader.get()).receiveResult(open, Activity.RESULT_OK, shadowOf(contents.get()).getResultIntent());
        BookServiceRule.await(() -> page.getCurrentShowingPageBitmap() != null
                && page.getCurrentShowingPageBitmap().getText().contains("The sea woke them."));
    }

    @Test
    public void theLikeAtAChaptersEndCountsTheReadersLike() throws Exception {
        TextDraw page = open(null);
        RectF[] end = page.getChapterEndBlock();
        assertNotNull(end);
        assertTrue(drawnText(page).contains(reader.get().getString(R.string.chapter_end_like, 0)));

        ReaderTestBooks.touch(reader.get(), page, end[0].centerX(), end[0].centerY(), 0);
        assertTrue(drawnText(page).contains(reader.get().getString(R.string.chapter_end_liked, 1)));
    }

    /** The words the page draws. */
    private static List<String> drawnText(TextDraw page) {
        List<String> drawn = new ArrayList<>();
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        return drawn;
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    @Test
    public void aDamagedEpubBookIsRefused() throws Exception {
        reader = books.open(books.write("torn.epub", "no archive here"), null);

        assertEquals(reader.get().getString(R.string.book_open_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(reader.get().isFinishing());
    }
}
