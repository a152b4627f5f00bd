package com.melritix.player.speech;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.speech.tts.TextToSpeech;

import com.baidu.shucheng.reader.BookInformation;
import com.baidu.shucheng.reader.tts.TtsService;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.home.HomeConfig;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The read-aloud service speaking through the iFlytek engine, as it picks it when the speech app is installed. */
@RunWith(RobolectricTestRunner.class)
public class IFlyTekReadAloudTest {

    @Rule
    public BookServiceRule bookService = new BookServiceRule();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ReaderTestBooks.TtsCalls calls = new ReaderTestBooks.TtsCalls();
    private ServiceController<TtsService> tts;

    @After
    public void tearDown() {
        if (tts != null) {
            tts.destroy();
        }
    }

    private BookInformation book() throws Exception {
        return ReaderTestBooks.textBook(folder.newFile("lantern.txt"), "Chapter 1\nThe lamp was lit.\nChapter 2\nThe lamp went out.", 0, 27);
    }

    @Test
    public void withTheSpeechAppInstalledTheBookIsReadThroughIFlyTek() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the home configuration from the book service turns the iFlytek engine on; the speech app is on the device
        BookServiceRule.await(HomeConfig::isVoiceEnabled);
        PackageInfo speechApp = new PackageInfo();
        speechApp.packageName = "com.iflytek.vflynote";
        shadowOf(app.getPackageManager()).installPackage(speechApp);

        Intent intent = new Intent(app, TtsService.class)
                .putExtra("play_book", book())
                .putExtra("default_player", 1)
                .putExtra("can_read_online", false);
        tts = ReaderTestBooks.startTts(intent, calls);
        BookServiceRule.await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);

        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        BookServiceRule.await(() -> calls.actions.contains(3));

        String spoken = String.join("", shadowOf(engine).getSpokenTextList());
        assertTrue(spoken, spoken.contains("The lamp was lit.") && spoken.contains("The lamp went out."));
        assertTrue(calls.positions.size() > 0);
        assertNotNull(shadowOf(tts.get()).getLastForegroundNotification());
    }
}
