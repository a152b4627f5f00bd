/*
 * Drives TtsService end to end under Robolectric. readAloudFromTheReader opens a two-chapter text
 * book in TextViewerActivity and binds the service. It waits for the read-aloud switches from the
 * test book service, then starts reading from the reader's menu. Each test then acts from outside
 * the reader, through a headset unplug, notification buttons, a headset key or a lost network, and
 * checks the ITtsService getTotal or getStatus values. tearDown releases the opened books and sets
 * ChapterMenu to CLOSE, so audio started by one test does not carry into the next.
 */
package com.baidu.shucheng.reader.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.shucheng.ui.listen.ChapterMenu;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.OpenedBooks;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.bookread.tts.TtsConfigLoader;
import com.baidu.shucheng91.tts.ITtsService;

import com.google.gson.JsonObject;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;
import com.zongheng.media.MediaItem;
import com.zongheng.media.state.PlayState;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/**
 * The read-aloud service started from the reader, controlled from outside the reader (headset, notification, media
 * keys, a network drop); starting it ends the audio book playing.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadAloudControlsTest {

    /**
     * Serves the book service the app talks to during each test, including the "tts_config" row
     * that the network test changes.
     */
    @Rule
    public BookServiceRule bookService = new BookServiceRule();

    /**
     * Writes and opens the books and binds the service; tearDown calls close on it.
     */
    @Rule
    public OpenedBooks books = new OpenedBooks();

    /**
     * Both fields are set by readAloudFromTheReader, which every test calls before using them.
     */
    private ServiceController<TtsService> tts;
    private ITtsService service;

    /** A two-chapter book read aloud from the reader's menu; the service speaks its first chapter. */
    private void readAloudFromTheReader() throws Exception {
        // Each chapter is a title line followed by twelve copies of one sentence. Its text is
        // ASCII, so one.length() is also the byte offset where chapter two starts, which is the
        // second start given to textBook.
        String one = "Chapter 1\n" + String.join("\n", Collections.nCopies(12, "The keeper climbed the stair.")) + "\n";
        String two = "Chapter 2\n" + String.join("\n", Collections.nCopies(12, "The ship passed the rocks.")) + "\n";
        File book = books.newFile("lighthouse.txt");
        ReaderTestBooks.textBook(book, one + two, 0, one.length());
        tts = books.bindTts();
        service = ReaderTestBooks.ttsInterface(tts);
        ActivityController<TextViewerActivity> reader = books.open(book, null);
        // the reader has the service's read-aloud switches before the tap (they pick the first player)
        BookServiceRule.await(() -> TtsConfigLoader.readLocalConfig().getShow_switch() == 1);
        ReaderTestBooks.firstPage(reader.get());
        ReaderTestBooks.readAloud(ReaderTestBooks.menuFromKey(reader.get()), tts);
        // Runs the tasks the tap posted to the main looper, so the service is reading before
        // getTotal is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, service.getTotal());
    }

    @After
    public void tearDown() {
        books.close();
        // getInstance is reached only when isUnavailable is false.
        if (!ChapterMenu.isUnavailable()) {
            ChapterMenu.getInstance().setState(PlayState.CLOSE);
        }
    }

    private static String spoken() {
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Joins every utterance given to the most recent engine with "|". It returns an empty
        // string when no engine exists yet, so the contains checks answer false instead of
        // throwing.
        return engine == null ? "" : String.join("|", shadowOf(engine).getSpokenTextList());
    }

    /** The service's notification as the notification shade shows it. */
    private View notificationView() {
        Notification notification = shadowOf(tts.get()).getLastForegroundNotification();
        // The test fails here if the service never went to the foreground with a notification.
        assertNotNull(notification);
        Application app = RuntimeEnvironment.getApplication();
        // Inflates the notification's expanded RemoteViews into a throwaway FrameLayout, so its
        // views can be looked up and clicked.
        return notification.bigContentView.apply(app, new FrameLayout(app));
    }

    /** A button of the service's notification, tapped as the notification shade taps it. */
    private void tapNotificationButton(int id) {
        notificationView().findViewById(id).performClick();
        // Runs what the click posted to the main looper before the caller's next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unpluggingTheHeadsetPausesTheReading() throws Exception {
        readAloudFromTheReader();
        // A headset-plug broadcast with state 0 means the headset was unplugged. Afterwards the
        // test expects getTotal to be 2, not the 0 that a headset-key press gives.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, service.getTotal());
    }

    @Test
    public void theNotificationsButtonsPauseResumeSkipAndClose() throws Exception {
        readAloudFromTheReader();
        // the notification names the book
        assertEquals("lighthouse.txt", ((TextView) notificationView().findViewById(R.id.title)).getText().toString());

        // play/pause stops the reading, a second tap reads on
        tapNotificationButton(R.id.tts_notify_play);
        assertEquals(0, service.getTotal());
        tapNotificationButton(R.id.tts_notify_play);
        assertEquals(1, service.getTotal());

        // next goes on with the second chapter: the engine, once up, speaks that one and not the first
        tapNotificationButton(R.id.tts_notify_next);
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine never reports that it is ready on its own. The test calls its init
        // listener with SUCCESS, which is what lets the await below see speech.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        BookServiceRule.await(() -> spoken().contains("The ship passed"));
        // spoken() is the failure message, so a failure shows everything that was spoken.
        assertFalse(spoken(), spoken().contains("The keeper"));
        // at the last chapter it offers the previous chapter and no next one
        assertFalse(notificationView().findViewById(R.id.tts_notify_next).isEnabled());
        assertTrue(notificationView().findViewById(R.id.tts_notify_prev).isEnabled());

        // close ends the session and the service
        tapNotificationButton(R.id.tts_notify_close);
        assertEquals(3, service.getTotal());
        // After close, getTotal is 3 and the service has called stopSelf.
        assertTrue(shadowOf(tts.get()).isStoppedBySelf());
    }

    @Test
    public void theHeadsetKeyPausesTheReading() throws Exception {
        readAloudFromTheReader();
        // An ordered broadcast limited to the app's own package, carrying a headset-hook key-up
        // event, with no receiver permission.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK)), null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, service.getTotal());
    }

    @Test
    public void readingAloudClosesTheAudioBookPlaying() throws Exception {
        String url = bookService.url("/files/episode.wav");
        // Registers a 60000 ms media entry with no preparation delay for the URL, so the shadow
        // player can prepare the episode without a real stream.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaItem episode = new MediaItem();
        episode.id = "ttscontrols-episode";
        episode.bookId = "ttscontrols-audio";
        episode.url = url;
        // Plays the single-item list from index 0. The test confirms state PLAY before reading
        // aloud, so the CLOSE state at the end can only come from starting the read-aloud service.
        ChapterMenu.getInstance().play(Collections.singletonList(episode), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayState.PLAY, ChapterMenu.getInstance().getState());

        readAloudFromTheReader();

        assertEquals(PlayState.CLOSE, ChapterMenu.getInstance().getState());
    }

    @Test
    public void losingTheNetworkSwitchesThePlayerWhenTheSwitchesSaySo() throws Exception {
        // the service's switches: the offline-capable player first (read_switch 0), and a switch when the network
        // goes (auto_switch 1); the device has the offline voices, so that player can read
        JsonObject switches = bookService.service().store().rows("tts_config").get(0);
        // The row is changed in place, so a deep copy keeps the original switch values for the
        // finally block to restore.
        JsonObject kept = switches.deepCopy();
        switches.addProperty("read_switch", 0);
        switches.addProperty("auto_switch", 1);
        File voices = new File(TtsPluginDownloader.getTtsDirectory());
        voices.mkdirs();
        // These three model files in the TTS directory make up the offline voices here; each file
        // is written with one byte.
        for (String model : new String[]{"bd_etts_text2.dat", "bd_etts_speech_female2.dat", "bd_etts_speech_male2.dat"}) {
            Files.write(new File(voices, model).toPath(), new byte[]{1});
        }
        try {
            readAloudFromTheReader();
            // With these switches the service starts at status 1, and the test expects 0 once the
            // network is gone.
            assertEquals(1, service.getStatus());

            Application app = RuntimeEnvironment.getApplication();
            // Clearing the active network is not enough on its own. The connectivity broadcast is
            // also sent so that receivers learn of the change.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(0, service.getStatus());
        } finally {
            StorageUtils.deleteDirectory(voices);
            switches.add("read_switch", kept.get("read_switch"));
            switches.add("auto_switch", kept.get("auto_switch"));
        }
    }
}
