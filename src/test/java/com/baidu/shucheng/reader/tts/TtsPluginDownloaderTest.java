/*
 * Runs TtsPluginDownloader against files served by BookServiceRule's service and checks what it
 * reports through its callback. The callback writes "error" and "complete" into the shared events
 * list, and each test waits on that list rather than on startDownload returning. A real archive
 * must end with an installed offline model in the TTS directory and the offline package info set
 * to "1". A file that is no archive, and a URL with nothing behind it, must each end in an error.
 */
package com.baidu.shucheng.reader.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.shucheng91.bookread.text.TtsExitStatisticManager;
import com.melritix.player.baidu.OfflineSynthesizer;

import bookservice.BookServiceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TtsPluginDownloaderTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * JUnit builds a new test instance per test, so this list starts empty in each test.
     */
    private final List<String> events = new ArrayList<>();

    private TtsPluginDownloader.DownloadCallback callback() {
        return new TtsPluginDownloader.DownloadCallback() {
            @Override
            public void onError() {
                events.add("error");
            }

            // Progress is not recorded, because no test checks percentages.
            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onComplete() {
                events.add("complete");
            }
        };
    }

    @Test
    public void theOfflineVoiceIsDownloadedAndUnpackedIntoTheTtsFolder() {
        new TtsPluginDownloader("bd_etts_400.zip", service.url("/files/bd_etts_400.zip"), callback()).startDownload();
        BookServiceRule.await(() -> events.contains("complete"));

        // The model is looked up in the same directory the downloader unpacks into.
        assertTrue(OfflineSynthesizer.isModelInstalled(RuntimeEnvironment.getApplication(),
                TtsPluginDownloader.getTtsDirectory()));
        assertEquals("1", TtsExitStatisticManager.getOfflinePackageInfo());
    }

    @Test
    public void aDownloadThatIsNoArchiveReportsAnError() {
        TtsPluginDownloader downloader = new TtsPluginDownloader("lantern_road.txt", service.url("/files/lantern_road.txt"), callback());
        downloader.startDownload();
        BookServiceRule.await(() -> events.contains("error"));
        // Removes whatever was saved at the downloader's save path, so later tests start without
        // that file.
        new File(downloader.getSavePath()).delete();
    }

    @Test
    public void aMissingPackageReportsAnError() {
        new TtsPluginDownloader("none.zip", service.url("/files/none.zip"), callback()).startDownload();
        BookServiceRule.await(() -> events.contains("error"));
    }
}
