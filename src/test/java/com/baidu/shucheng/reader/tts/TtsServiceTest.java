/*
 * Starts TtsService through ReaderTestBooks with an intent carrying a book and player options,
 * then reaches it through its ITtsService binder. After each start the main looper is idled so the
 * service can set up its speech engine. Robolectric's TextToSpeech shadow is then driven by hand:
 * the test takes the last engine created and calls its init listener with SUCCESS. The TtsCalls
 * recorder collects the actions, positions and states the service reports, and the tests wait on
 * those lists before asserting.
 */
package com.baidu.shucheng.reader.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;

import com.baidu.shucheng.reader.BookInformation;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.tts.ITtsService;

import bookservice.BookServiceRule;

import org.junit.Rule;
import org.junit.After;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class TtsServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ServiceController<TtsService> controller;
    /**
     * This recorder is shared by the tests that pass it to startTts; the no-book test passes null
     * instead.
     */
    private final ReaderTestBooks.TtsCalls calls = new ReaderTestBooks.TtsCalls();

    /** The service ends as the system ends it: its players release the speech engine (the players keep one per process). */
    @After
    public void stopTheService() {
        // The controller stays null if a test fails before it starts the service.
        if (controller != null) {
            controller.destroy();
        }
    }

    private BookInformation book() throws Exception {
        return ReaderTestBooks.textBook(folder.newFile("aloud.txt"), "Chapter 1\nHe came.\nChapter 2\nHe left.", 0, 19);
    }

    @Test
    public void aBookIsReadAloudSliceBySliceToItsEnd() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TtsService.class)
                .putExtra("play_book", book())
                .putExtra("default_player", 0)
                .putExtra("can_read_online", true)
                .putExtra("switch_to_online", false);
        controller = ReaderTestBooks.startTts(intent, calls);
        ITtsService service = ReaderTestBooks.ttsInterface(controller);
        shadowOf(Looper.getMainLooper()).idle();

        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotNull(engine);
        // The test delivers SUCCESS itself to the init listener the service registered, as a ready
        // engine would.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Waits until action 3 has been reported; the text spoken by then must cover both
        // chapters.
        BookServiceRule.await(() -> calls.actions.contains(3));

        assertTrue(calls.actions.contains(3));
        // The spoken list is joined into one string, so the check does not depend on how the text
        // was cut into utterances.
        String spoken = String.join("", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
        assertTrue(spoken, spoken.contains("He came.") && spoken.contains("He left."));
        assertTrue(calls.positions.size() > 0);
        // A running reading session must have put the service in the foreground with a
        // notification.
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
    }

    @Test
    public void theMediaPauseKeyPausesTheReading() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TtsService.class)
                .putExtra("play_book", book())
                .putExtra("default_player", 0)
                .putExtra("can_read_online", true);
        controller = ReaderTestBooks.startTts(intent, calls);
        ITtsService service = ReaderTestBooks.ttsInterface(controller);
        shadowOf(Looper.getMainLooper()).idle();
        // getTotal reports 1 while reading and 0 once paused, so the same call shows that the key
        // took effect.
        assertEquals(1, service.getTotal());

        // The broadcast is limited to this app's package. It carries an ACTION_UP media-pause key
        // event, as a headset button sends it.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE)), null);
        // Waits until the recorder sees state 0 before reading getTotal again.
        BookServiceRule.await(() -> calls.states.contains(0));

        assertEquals(0, service.getTotal());
    }

    @Test
    public void aStartWithoutABookStartsNoSession() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TtsService.class)
                .putExtra("default_player", 0);
        // No recorder is passed, because there is no session for it to observe.
        controller = ReaderTestBooks.startTts(intent, null);
        ITtsService service = ReaderTestBooks.ttsInterface(controller);

        assertEquals(3, service.getTotal());
        // Without a book, the service must not have gone to the foreground.
        assertNull(shadowOf(controller.get()).getLastForegroundNotification());
    }
}
