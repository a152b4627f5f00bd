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
import com.baidu.shucheng91.tts.ITtsCallback;
import com.baidu.shucheng91.tts.ITtsService;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;

/** The read-aloud service speaking through the iFlytek engine, as it picks it when the speech app is installed. */
@RunWith(RobolectricTestRunner.class)
public class IFlyTekReadAloudTest {

    @Rule
    public BookServiceRule bookService = new BookServiceRule();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<Integer> actions = new ArrayList<>();
    private final List<Integer> positions = new ArrayList<>();
    private ServiceController<TtsService> tts;

    private final ITtsCallback callback = new ITtsCallback.Stub() {
        @Override
        public boolean isBusy(int action) {
            actions.add(action);
            return true;
        }

        @Override
        public void onPlayPosition(int state, String bookId, int chapterIndex, long chapterId, int start, int end, int length) {
            positions.add(end);
        }

        @Override
        public void onProgress(long millis) {
        }

        @Override
        public void onStart(int state) {
        }

        @Override
        public void onStop(int playerType) {
        }

        @Override
        public void onEvent(String tag, String engine, String text, long cost) {
        }
    };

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
        tts = Robolectric.buildService(TtsService.class, intent).create();
        ITtsService service = ITtsService.Stub.asInterface(tts.get().onBind(intent));
        service.registerCallback(callback);
        tts.startCommand(0, 1);
        BookServiceRule.await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);

        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        BookServiceRule.await(() -> actions.contains(3));

        String spoken = String.join("", shadowOf(engine).getSpokenTextList());
        assertTrue(spoken, spoken.contains("The lamp was lit.") && spoken.contains("The lamp went out."));
        assertTrue(positions.size() > 0);
        assertNotNull(shadowOf(tts.get()).getLastForegroundNotification());
    }
}
