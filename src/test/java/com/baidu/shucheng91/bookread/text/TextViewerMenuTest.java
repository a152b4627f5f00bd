package com.baidu.shucheng91.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng.reader.tts.TtsService;
import com.baidu.shucheng.setting.popupmenu.ReaderMenuPopup;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.OpenedBooks;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.readfile.ChapterIdentify;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.favorite.BookMarkDao;
import com.baidu.shucheng91.favorite.FavoriteHelper;
import com.baidu.shucheng91.tts.ITtsService;
import com.baidu.shucheng91.share.ShareDialog2;
import com.baidu.shucheng91.util.ClickThrottle;
import com.baidu.shucheng91.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * What the reader's menu opens for a shelf book: reading aloud (through the read-aloud service and the speech
 * stand-in), the book's contents screen and its share panel.
 */
@RunWith(RobolectricTestRunner.class)
public class TextViewerMenuTest {

    @Rule
    public BookServiceRule bookService = new BookServiceRule();

    @Rule
    public OpenedBooks books = new OpenedBooks();

    @Test
    public void theMenuReadsTheBookAloudUntilTheReaderCloses() throws Exception {
        // a book of the device (no store id, no catalogue)
        File book = books.write("lantern.txt", "The moon rose over the quiet harbour.\nThe boats slept at their ropes.\n");
        // the app's read-aloud service, bound by the reader as the system would bind it
        ServiceController<TtsService> tts = books.bindTts();
        ITtsService service = ReaderTestBooks.ttsInterface(tts);
        ClickThrottle.reset();

        ActivityController<TextViewerActivity> reader = books.open(book, null);
        ReaderTestBooks.firstPage(reader.get());

        ReaderTestBooks.readAloud(ReaderTestBooks.menuFromKey(reader.get()), tts);
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotNull(engine);
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        BookServiceRule.await(() -> String.join("", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
                .getSpokenTextList()).contains("The moon rose over the quiet harbour."));
        assertEquals(1, service.getTotal());

        // leaving the reader ends reading aloud
        books.close(reader);
        BookServiceRule.await(() -> {
            try {
                return service.getTotal() == 3;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void theBookmarkButtonOnAMarkedPageTakesItsMarkAway() throws Exception {
        File book = books.write("compass.txt", "The compass pointed north all night.\n");
        ActivityController<TextViewerActivity> reader = books.open(book, null);
        ReaderTestBooks.firstPage(reader.get());
        View bookmark = ReaderTestBooks.menuFromKey(reader.get()).findViewById(R.id.menu_action_fullscreen);

        ReaderTestBooks.click(bookmark); // the page is marked
        assertTrue(bookmark.isSelected());
        ReaderTestBooks.click(bookmark); // and its mark goes again
        assertFalse(bookmark.isSelected());
        BookMarkDao marks = new BookMarkDao();
        marks.open();
        try {
            assertTrue(marks.query(book.getPath(), null, null).isEmpty());
        } finally {
            marks.close();
        }
    }

    @Test
    public void aBookTheStoreKeepsFromReadingAloudIsNotReadAloud() throws Exception {
        File book = books.write("quiet-hours.txt", "The library kept its quiet hours.\n");
        // a shelf book whose price record (fetched as the reader opens) forbids reading aloud
        ActivityController<TextViewerActivity> reader = books.open(book, "5151");
        TextDraw page = ReaderTestBooks.firstPage(reader.get());
        BookServiceRule.await(() -> FavoriteHelper.isRestricted("5151"));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // the services the reader started as it opened
        }

        // the menu greys its read-aloud item (the label inside it); a tap still reaches the reader, which refuses
        View readAloud = ReaderTestBooks.menu(reader.get(), page).findViewById(R.id.menu_action_items_tts);
        assertFalse(readAloud.findViewById(R.id.menu_night_mode).isEnabled());
        readAloud.performClick();
        assertEquals(reader.get().getString(R.string.tts_book_unavailable), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()); // nothing plays it
    }

    @Test
    public void theMenusShareOpensTheBooksSharePanel() throws Exception {
        File book = books.write("garden.txt", "The frost came early to the garden.\n");
        // a shelf book of the store whose share data the book service keeps (1005)
        ActivityController<TextViewerActivity> reader = books.open(book, "1005");
        TextDraw page = ReaderTestBooks.firstPage(reader.get());

        ReaderMenuPopup menu = ReaderTestBooks.menu(reader.get(), page);
        WXAPIFactory.setWXAppInstalled(true); // the test's own call: WeChat is installed
        ClickThrottle.reset();
        menu.findViewById(R.id.menu_action_items_search).performClick();
        BookServiceRule.await(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog2
                && ShadowDialog.getLatestDialog().isShowing() && !reader.get().isWaiting());
        RecyclerView platforms = ShadowDialog.getLatestDialog().findViewById(R.id.share_view);
        assertEquals(6, platforms.getAdapter().getItemCount());
        // each target is labelled with what its tap does (1 WeChat ... 6 copy link)
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            labels.append(((TextView) platforms.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.share_item_label)).getText()).append(';');
        }
        assertEquals("WeChat;Moments;Weibo;QQ;Qzone;Copy link;", labels.toString());

        // WeChat takes the book's page, answers through the app's WeChat entry that it went out, and the
        // share is reported to the book service
        ClickThrottle.reset();
        platforms.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.share_item_container).performClick();
        BookServiceRule.await(() -> WXAPIFactory.getLastRequest() instanceof SendMessageToWX.Req
                && ((SendMessageToWX.Req) WXAPIFactory.getLastRequest()).scene == SendMessageToWX.Req.WXSceneSession);
        books.keep(Robolectric.buildActivity(WXEntryActivity.class, WXAPIFactory.answer(reader.get(), 0, null)).setup());
        BookServiceRule.await(() -> !bookService.service().store().filter("shares",
                r -> "1005".equals(r.get("bookid").getAsString()) && r.get("sharetype").getAsInt() == 1).isEmpty());
    }

    @After
    public void weChatIsAbsentAgain() {
        WXAPIFactory.setWXAppInstalled(false);
    }

    @Test
    public void theCatalogueOfATextBookListsItsChaptersAndOpensOne() throws Exception {
        String text = "Chapter 1 The Quay\n"
                + ReaderTestBooks.numberedLines("They loaded the ship at dawn, crate after crate, line %d.", 0, 120)
                + "Chapter 2 The Storm\nThe mast broke on the third night.\n";
        File book = books.write("voyage.txt", text);
        ActivityController<TextViewerActivity> reader = books.open(book, "readerb-contents-book");
        TextDraw page = ReaderTestBooks.firstPage(reader.get());

        Intent open = ReaderTestBooks.contentsFromMenu(reader.get(), page, ChapterIdentify.class);
        ActivityController<ChapterIdentify> contents = books.keep(Robolectric.buildActivity(ChapterIdentify.class, open).setup());
        ListView list = contents.get().findViewById(R.id.content_list);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);

        // the reader gets its book back at the second chapter's line
        assertTrue(contents.get().isFinishing());
        Intent result = shadowOf(contents.get()).getResultIntent();
        assertEquals(book.getPath(), result.getStringExtra("absolutePath"));
        assertEquals(text.indexOf("Chapter 2"), result.getLongExtra("location", -1));

        // and shows the page holding that line
        shadowOf(reader.get()).receiveResult(open, android.app.Activity.RESULT_OK, result);
        assertTrue(page.getCurrentShowingPageBitmap().getText().contains("Chapter 2"));
    }
}
