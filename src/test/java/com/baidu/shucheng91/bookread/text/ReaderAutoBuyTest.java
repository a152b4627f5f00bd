package com.baidu.shucheng91.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.baidu.shucheng.reader.tts.TtsService;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.bookread.OpenedBooks;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.tts.TtsConfigLoader;
import com.baidu.shucheng91.common.data.FavoriteListItem;
import com.baidu.shucheng91.payment.BaseBuyPaymentTest;
import com.baidu.shucheng91.util.ClickThrottle;
import com.baidu.shucheng91.zone.loder.ChapterLoader;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;

import bookservice.BookServiceRule;

/**
 * Auto-buy of a store book's paid chapter: the reader, reading the book aloud, goes on from its
 * free chapter into the paid one (book 5101: chapter 5101-2, 3 coins), which auto-buy buys.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderAutoBuyTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    @Rule
    public OpenedBooks books = new OpenedBooks();

    private ActivityController<TextViewerActivity> reader;

    @Before
    public void setUp() {
        ClickThrottle.reset();
    }

    @After
    public void tearDown() {
        books.close();
        autoBuy(false);
        AccountManager.setLoggedIn(false);
        shadowOf(Looper.getMainLooper()).idle();
        // the chapter fetches still running (they write the chapter files) end first
        BookServiceRule.await(() -> ((ThreadPoolExecutor) ThreadUtils.getExecutor()).getActiveCount() == 0);
        for (int i = 0; i <= 2; i++) {
            ChapterLoader.getChapterFile("5101", String.valueOf(i)).delete();
        }
    }

    /** The book's auto-buy, kept where a buy dialog's auto-buy box keeps it (AudioBuyPayment; text books have no box of their own). */
    private static void autoBuy(boolean on) {
        FavoriteListItem books = new FavoriteListItem();
        books.open(RuntimeEnvironment.getApplication());
        books.saveAutoBuy("5101", on);
        books.close();
    }

    /** A signed-in reader with auto-buy on reads the store book aloud from its free chapter. */
    private TextToSpeech readAloudWithAutoBuy(String phone, int coins) throws Exception {
        SignIn.bySmsCode(service, phone, true);
        BaseBuyPaymentTest.credit(service, phone, coins);
        autoBuy(true);
        ServiceController<TtsService> tts = books.bindTts();
        reader = books.openLink(
                "ndaction:readonline(/book/read?bookid=5101&name=Signal%20Line&chapterindex=0)", "Readera's online chapter");
        BookServiceRule.await(() -> TtsConfigLoader.readLocalConfig().getShow_switch() == 1);
        ReaderTestBooks.readAloudFromMenu(reader.get(), ReaderTestBooks.firstPage(reader.get()), tts);
        shadowOf(Looper.getMainLooper()).idle();
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return engine;
    }

    @Test
    public void theNextPaidChapterIsBoughtWithTheReadersCoinsAndReadOn() throws Exception {
        TextToSpeech engine = readAloudWithAutoBuy("13800005201", 5);
        BookServiceRule.await(() -> String.join("", shadowOf(engine).getSpokenTextList()).contains("Readera's paid chapter"));
        // bought: the book opened again at that chapter shows its text on the page
        books.close(reader);
        books.openLink("ndaction:readonline(/book/read?bookid=5101&name=Signal%20Line&chapterindex=1)",
                "Readera's paid chapter");
        JsonObject wallet = service.wallet("13800005201");
        assertEquals(2, wallet.get("coins").getAsInt());
        assertEquals("5101-2", service.service().store().find("purchases", "userId",
                wallet.get("userId").getAsString()).get("chapterId").getAsString());
    }

    @Test
    public void withTooFewCoinsNothingIsBoughtAndTheReadingStops() throws Exception {
        TextToSpeech engine = readAloudWithAutoBuy("13800005202", 2);
        BookServiceRule.await(() -> String.join("", shadowOf(engine).getSpokenTextList()).contains("Readera's online chapter"));
        // going on into the paid chapter, the reading stops there: the chapter stays closed
        BookServiceRule.await(() -> ShadowToast.showedToast("This page cannot be read aloud"));
        JsonObject wallet = service.wallet("13800005202");
        assertEquals(2, wallet.get("coins").getAsInt());
        assertNull(service.service().store().find("purchases", "userId", wallet.get("userId").getAsString()));
        assertFalse(ChapterLoader.getChapterFile("5101", "1").exists());
    }
}
