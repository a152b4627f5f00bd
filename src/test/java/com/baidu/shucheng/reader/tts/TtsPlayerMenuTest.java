package com.baidu.shucheng.reader.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.OpenedBooks;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.tts.ITtsService;

import bookservice.BookServiceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;

/** The read-aloud panel the reader shows while a book is read aloud: its sleep timer reaches the service. */
@RunWith(RobolectricTestRunner.class)
public class TtsPlayerMenuTest {

    @Rule
    public BookServiceRule bookService = new BookServiceRule();

    @Rule
    public OpenedBooks books = new OpenedBooks();

    @Test
    public void theTimerChosenInThePanelStartsTheServicesSleepTimer() throws Exception {
        File book = books.write("tide.txt", "The tide came in over the sand.\n");
        ServiceController<TtsService> tts = books.bindTts();
        ITtsService service = ReaderTestBooks.ttsInterface(tts);
        ActivityController<TextViewerActivity> reader = books.open(book, null);
        ReaderTestBooks.firstPage(reader.get());

        // read aloud from the reader's menu, as a user starts it
        ReaderTestBooks.readAloud(ReaderTestBooks.menuFromKey(reader.get()), tts);
        shadowOf(Looper.getMainLooper()).idle();
        // the service's player speaks through the speech stand-in
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotNull(engine);
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        BookServiceRule.await(() -> String.join("", shadowOf(engine).getSpokenTextList())
                .contains("The tide came in"));

        // the menu key now brings up the read-aloud panel; its timer button opens the timer choices
        TtsPlayerMenu menu = ReaderTestBooks.ttsPanel(reader.get());
        ReaderTestBooks.click(menu.findViewById(R.id.tts_bottom_timing));
        View timers = menu.findViewById(R.id.dozetime_panel);
        assertEquals(View.VISIBLE, timers.getVisibility());
        ReaderTestBooks.click(menu.findViewById(R.id.time30));

        // the service counts down thirty minutes, and the panel closes its timer choices
        long left = service.getCurrentPosition();
        assertTrue("remaining " + left, left > 29 * 60 * 1000L && left <= 30 * 60 * 1000L);
        assertEquals(View.GONE, timers.getVisibility());

        ReaderTestBooks.click(menu.findViewById(R.id.tts_close));
        assertFalse(menu.isShowing());
    }
}
