/*
 * End-to-end download tests against the file server of BookServiceRule. queue builds a
 * DownloadTask with one DownloadItem per file and hands it to DownloadManager. The tests then wait
 * with BookServiceRule.await on DownloadStatusUtils statuses or on the book path in BookShelfDao,
 * and they drive the DownloadActivity that openCenter starts. The paths covered are a finished
 * book opened from history, a failed file shown in the downloading tab and then deleted, pause all
 * and start all, a chapter book assembled from segments, and resuming when Wi-Fi is enabled. After
 * each test every opened center is closed and the shared scheduler's pause is lifted.
 */
package com.baidu.shucheng.ui.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng.ui.download.db.DownloadItem;
import com.baidu.shucheng.ui.download.db.DownloadSegment;
import com.baidu.shucheng.ui.download.db.DownloadTask;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.Start;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.util.ClickThrottle;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadCenterTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Files go under filesDir/books/<key>. Each item gets its index, the server URL /files/<name>
     * and its target path. The method waits until addTask's callback reports the key, so the task
     * is registered before the test goes on.
     */
    private DownloadTask queue(Activity activity, String key, String... files) {
        File dir = new File(activity.getFilesDir(), "books/" + key);
        DownloadTask task = new DownloadTask();
        task.setKey(key);
        task.setType("file");
        task.setTitle("Book " + key);
        task.setPath(dir.getAbsolutePath());
        List<DownloadItem> items = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            DownloadItem item = new DownloadItem();
            item.setIndex(i);
            item.setUrl(service.url("/files/" + files[i]));
            item.setPath(new File(dir, files[i]).getAbsolutePath());
            items.add(item);
        }
        String[] added = new String[1];
        DownloadManager.addTask(task, items, k -> added[0] = k);
        BookServiceRule.await(() -> added[0] != null);
        return task;
    }

    /** The position of the list's row whose title view shows the title, or -1. */
    private static int row(ListView list, int titleId, String title) {
        // The adapter is checked for null on each pass, so calls made before the list has an
        // adapter return -1. Each row is built fresh with getView and compared by the text of its
        // title view.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView view = list.getAdapter().getView(i, null, list).findViewById(titleId);
            if (title.equals(view.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    private final List<ActivityController<DownloadActivity>> centers = new ArrayList<>();

    /** Closes the centers, and lets the scheduler run again: it is one for the whole run, and so is its pause. */
    @After
    public void closeAndResume() {
        // Each center is paused, stopped and destroyed in turn.
        for (ActivityController<DownloadActivity> center : centers) {
            center.pause().stop().destroy();
        }
        DownloadScheduler.getInstance().setPaused(false);
    }

    /** The download center that the other screens open. */
    private Activity openCenter(Activity from) {
        DownloadStatusUtils.openDownloadCenter(from);
        // what the start opens (the shelf guide) may come in any order: look for the center's intent
        Intent intent;
        // Started intents are drained until one names DownloadActivity; if they run out, intent is
        // null and the assertion fails.
        do {
            intent = Shadows.shadowOf(from).getNextStartedActivity();
        } while (intent != null && !DownloadActivity.class.getName().equals(intent.getComponent().getClassName()));
        assertNotNull(intent);
        ActivityController<DownloadActivity> center = Robolectric.buildActivity(DownloadActivity.class, intent).setup();
        centers.add(center);
        return center.get();
    }

    @Test
    public void aQueuedBookIsDownloadedAndTheHistoryOpensItInTheReader() throws Exception {
        Activity main = Start.launch(Start.startIntent(null));
        queue(main, "b1", "reader.apk", "dictionary.apk");
        // The wait ends once the task is neither waiting nor downloading, and STATUS_NONE then
        // marks a finished download, whose second file must be on disk.
        BookServiceRule.await(() -> !DownloadStatusUtils.getStatus("b1").equals(DownloadTask.STATUS_WAITING)
                && !DownloadStatusUtils.isDownloading("b1"));
        assertEquals(DownloadTask.STATUS_NONE, DownloadStatusUtils.getStatus("b1"));
        String path = BookShelfDao.getBookPath("b1");
        assertTrue(new File(path, "dictionary.apk").isFile());

        Activity center = openCenter(main);
        // The history list and its row title are found by raw resource ids.
        ListView history = center.findViewById(2131297130);
        // The wait is for position 0, the row the tap below uses.
        BookServiceRule.await(() -> row(history, 2131297126, "Book b1") == 0);

        // Clearing the throttle keeps the tap from being dropped because of taps in earlier tests.
        ClickThrottle.reset();
        history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
        Intent reader = Shadows.shadowOf(center).getNextStartedActivity();
        assertEquals(ReaderLauncher.READER_ACTIVITY, reader.getComponent().getClassName());
    }

    @Test
    public void aMissingFileFailsTheTaskAndTheDownloadingTabShowsIt() throws Exception {
        Activity main = Start.launch(Start.startIntent(null));
        // missing.apk is not on the server, so this task ends in STATUS_FAILED.
        queue(main, "b2", "reader.apk", "missing.apk");
        BookServiceRule.await(() -> DownloadTask.STATUS_FAILED.equals(DownloadStatusUtils.getStatus("b2")));

        Activity center = openCenter(main);
        // The downloading tab is kept beside the history.
        ListView downloading = center.findViewById(R.id.download_list);
        assertNotNull(downloading);
        BookServiceRule.await(() -> row(downloading, R.id.title, "Book b2") >= 0);
        TextView status = downloading.getAdapter().getView(row(downloading, R.id.title, "Book b2"), null, downloading)
                .findViewById(R.id.status);
        // One of the two files arrived, so the row shows 1 of 2, which is 50 percent.
        assertEquals(main.getString(R.string.download_percent, 50), status.getText().toString());

        // The tap throttle forgets earlier tests' taps.
        ClickThrottle.reset();
        // Delete all asks first; accepting removes the task, and its status returns to
        // STATUS_NONE.
        center.findViewById(R.id.download_delete_all).performClick();
        AlertDialogBuilder dialog = (AlertDialogBuilder) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BookServiceRule.await(() -> DownloadTask.STATUS_NONE.equals(DownloadStatusUtils.getStatus("b2")));
    }

    @Test
    public void pauseAllHoldsTheQueueAndStartAllFinishesIt() throws Exception {
        Activity main = Start.launch(Start.startIntent(null));
        // The scheduler is paused before queueing, so the book stays queued and the button offers
        // "Pause all".
        DownloadScheduler.getInstance().setPaused(true);
        queue(main, "b3", "novel.txt");
        Activity center = openCenter(main);
        Button action = center.findViewById(R.id.download_button_all);
        // Every book is queued: the button reads "Pause all" and pauses them.
        BookServiceRule.await(() -> "Pause all".equals(action.getText().toString()));
        ClickThrottle.reset();
        // After the tap the task is paused, and the button changes to an enabled "Start all".
        action.performClick();
        BookServiceRule.await(() -> DownloadTask.STATUS_PAUSED.equals(DownloadStatusUtils.getStatus("b3")));
        BookServiceRule.await(() -> "Start all".equals(action.getText().toString()) && action.isEnabled());

        ClickThrottle.reset();
        action.performClick();
        // Off Wi-Fi the user agrees first (once per run).
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Whether the dialog appears depends on the network and on an agreement kept from earlier
        // tests, so it is answered only if it is showing.
        if (confirm instanceof AlertDialogBuilder && confirm.isShowing()) {
            ((AlertDialogBuilder) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        BookServiceRule.await(() -> BookShelfDao.getBookPath("b3") != null);
        assertTrue(new File(BookShelfDao.getBookPath("b3"), "novel.txt").isFile());
    }

    @Test
    public void aChapterBookIsFetchedSegmentBySegment() throws Exception {
        Activity main = Start.launch(Start.startIntent(null));
        // A type "ndc" task has one item with two segments, both pointing at novel.txt, so the
        // chapter file should hold that text twice.
        DownloadTask task = new DownloadTask();
        task.setKey("b4");
        task.setType("ndc");
        task.setTitle("Book b4");
        File chapter = new File(main.getFilesDir(), "books/b4/1.txt");
        task.setPath(chapter.getParent());
        DownloadItem item = new DownloadItem();
        item.setPath(chapter.getAbsolutePath());
        for (int i = 0; i < 2; i++) {
            DownloadSegment segment = new DownloadSegment();
            segment.setSegment(i);
            segment.setUrl(service.url("/files/novel.txt"));
            item.getSegments().add(segment);
        }
        List<DownloadItem> items = new ArrayList<>();
        items.add(item);
        // No added-callback is passed; the wait below is on the book path instead.
        DownloadManager.addTask(task, items, null);
        BookServiceRule.await(() -> BookShelfDao.getBookPath("b4") != null);
        String text = "Chapter 1\nIt was a quiet night.\n";
        // The chapter text twice in a row shows that both segments were written to the same file
        // in segment order.
        assertEquals(text + text, new String(java.nio.file.Files.readAllBytes(chapter.toPath()), "UTF-8"));
    }

    @Test
    public void turningWifiOnResumesTheDownloadsThatWaitedForTheNetwork() throws Exception {
        Activity main = Start.launch(Start.startIntent(null));
        Activity center = openCenter(main);
        // The online network is saved and then removed, so the queued book pauses waiting for a
        // network.
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        Shadows.shadowOf(network).setActiveNetworkInfo(null);
        queue(main, "b5", "novel.txt");
        BookServiceRule.await(() -> DownloadTask.STATUS_PAUSED.equals(DownloadStatusUtils.getStatus("b5")));

        // The network is restored, then a Wi-Fi-enabled broadcast is sent and the looper drained,
        // so the center's receiver resumes the download and the file arrives.
        Shadows.shadowOf(network).setActiveNetworkInfo(online);
        center.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        ShadowLooper.idleMainLooper();
        BookServiceRule.await(() -> BookShelfDao.getBookPath("b5") != null);
        assertTrue(new File(BookShelfDao.getBookPath("b5"), "novel.txt").isFile());
    }
}
