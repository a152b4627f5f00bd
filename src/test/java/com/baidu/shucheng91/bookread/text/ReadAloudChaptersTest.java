/*
 * Opens store book 5141 at its first chapter, starts reading aloud from the reader's menu through
 * the TtsService bound by the books rule, and waits until the speech engine has spoken the third
 * chapter and the reader's page shows it. tearDown closes what the rule opened, waits for the
 * chapter executor to go idle and deletes chapter files 0 to 2.
 */
package com.baidu.shucheng91.bookread.text;

import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import com.baidu.shucheng.reader.tts.TtsService;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.bookread.OpenedBooks;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.bookread.tts.TtsConfigLoader;
import com.baidu.shucheng91.util.ClickThrottle;
import com.baidu.shucheng91.zone.loder.ChapterLoader;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.ThreadPoolExecutor;

/** A store book read aloud from the reader's menu: the reading goes on into its next chapters and the page with it. */
@RunWith(RobolectricTestRunner.class)
public class ReadAloudChaptersTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    @Rule
    public OpenedBooks books = new OpenedBooks();

    @Before
    public void setUp() {
        ClickThrottle.reset();
    }

    @After
    public void tearDown() {
        books.close();
        // the chapter fetches still running (they write the chapter files) end first
        BookServiceRule.await(() -> ((ThreadPoolExecutor) ThreadUtils.getExecutor()).getActiveCount() == 0);
        for (int i = 0; i <= 2; i++) {
            ChapterLoader.getChapterFile("5141", String.valueOf(i)).delete();
        }
    }

    /**
     * True only when a TextDraw is found, a page is showing and its text contains the given text.
     */
    private static boolean shows(ActivityController<TextViewerActivity> reader, String text) {
        TextDraw page = ReaderTestBooks.findTextDraw(reader.get().getWindow().getDecorView());
        return page != null && page.getCurrentShowingPageBitmap() != null
                && page.getCurrentShowingPageBitmap().getText().contains(text);
    }

    @Test
    public void theReaderOpensTheChapterTheReadingGoesOnTo() throws Exception {
        ServiceController<TtsService> tts = books.bindTts();
        ActivityController<TextViewerActivity> reader = books.openLink(
                "ndaction:readonline(/book/read?bookid=5141&chapterindex=0)", "Gates chapter one");
        // Waits until the locally read TTS configuration has show_switch 1 before the menu is
        // used.
        BookServiceRule.await(() -> TtsConfigLoader.readLocalConfig().getShow_switch() == 1);
        // Opens the menu from a key, starts reading aloud from it with the bound service, and
        // returns the engine whose spoken texts the test reads.
        TextToSpeech engine = ReaderTestBooks.readAloudSpeaking(ReaderTestBooks.menuFromKey(reader.get()), tts);

        // the last chapter spoken (its name, then its text): the page shows it
        BookServiceRule.await(() -> String.join("|", shadowOf(engine).getSpokenTextList()).contains("Gates chapter three"));
        BookServiceRule.await(() -> shows(reader, "Gates chapter three"));
    }
}
