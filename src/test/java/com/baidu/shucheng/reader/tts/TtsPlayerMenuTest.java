package com.baidu.shucheng.reader.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.favorite.FavoriteHelper;
import com.baidu.shucheng91.tts.ITtsService;
import com.baidu.shucheng91.util.ClickThrottle;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** The read-aloud panel the reader shows while a book is read aloud: its sleep timer reaches the service. */
@RunWith(RobolectricTestRunner.class)
public class TtsPlayerMenuTest {

    @Rule
    public BookServiceRule bookService = new BookServiceRule();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final String BOOK = "ttsmenu-timer-book";
    private ActivityController<TextViewerActivity> reader;
    private ServiceController<TtsService> tts;

    @After
    public void tearDown() {
        if (reader != null) {
            reader.pause().stop().destroy();
        }
        if (tts != null) {
            tts.destroy();
        }
        FavoriteHelper.clearChapters(BOOK);
    }

    @Test
    public void theTimerChosenInThePanelStartsTheServicesSleepTimer() throws Exception {
        File book = folder.newFile("tide.txt");
        Files.write(book.toPath(), "The tide came in over the sand.\n".getBytes("UTF-8"));
        FavoriteHelper.saveCatalog(BOOK, Collections.singletonList(new ZoneChapter("1", "The tide", 0)));
        tts = ReaderTestBooks.bindTts();
        ITtsService service = ReaderTestBooks.ttsInterface(tts);
        reader = ReaderTestBooks.open(book, BOOK);
        TextDraw page = ReaderTestBooks.firstPage(reader.get());

        // read aloud from the reader's menu, as a user starts it
        ReaderTestBooks.readAloudFromMenu(reader.get(), page, tts);
        shadowOf(Looper.getMainLooper()).idle();
        // the service's player speaks through the speech stand-in
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotNull(engine);
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        BookServiceRule.await(() -> String.join("", shadowOf(engine).getSpokenTextList())
                .contains("The tide came in"));

        // the menu key now brings up the read-aloud panel; its timer button opens the timer choices
        ClickThrottle.reset();
        reader.get().onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog() instanceof TtsPlayerMenu);
        TtsPlayerMenu menu = (TtsPlayerMenu) ShadowDialog.getLatestDialog();
        ClickThrottle.reset();
        menu.findViewById(R.id.tts_bottom_timing).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View timers = menu.findViewById(R.id.dozetime_panel);
        assertEquals(View.VISIBLE, timers.getVisibility());
        ClickThrottle.reset();
        menu.findViewById(R.id.time30).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the service counts down thirty minutes, and the panel closes its timer choices
        long left = service.getCurrentPosition();
        assertTrue("remaining " + left, left > 29 * 60 * 1000L && left <= 30 * 60 * 1000L);
        assertEquals(View.GONE, timers.getVisibility());

        ClickThrottle.reset();
        menu.findViewById(R.id.tts_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.isShowing());
    }
}
