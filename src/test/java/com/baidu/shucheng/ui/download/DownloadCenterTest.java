package com.baidu.shucheng.ui.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng.ui.download.db.DownloadItem;
import com.baidu.shucheng.ui.download.db.DownloadTask;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.Start;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.util.ClickThrottle;

import bookservice.BookServiceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadCenterTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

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

    /** The download center that the other screens open. */
    private static Activity openCenter(Activity from) {
        DownloadStatusUtils.openDownloadCenter(from);
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
    }

    @Test
    public void aQueuedBookIsDownloadedAndTheHistoryOpensItInTheReader() throws Exception {
        Activity main = Start.launch(Start.startIntent(null));
        queue(main, "b1", "reader.apk", "dictionary.apk");
        BookServiceRule.await(() -> !DownloadStatusUtils.getStatus("b1").equals(DownloadTask.STATUS_WAITING)
                && !DownloadStatusUtils.isDownloading("b1"));
        assertEquals(DownloadTask.STATUS_NONE, DownloadStatusUtils.getStatus("b1"));
        String path = BookShelfDao.getBookPath("b1");
        assertTrue(new File(path, "dictionary.apk").isFile());

        Activity center = openCenter(main);
        ListView history = center.findViewById(2131297130);
        BookServiceRule.await(() -> history.getAdapter().getCount() == 1);
        TextView title = history.getAdapter().getView(0, null, history).findViewById(2131297126);
        assertEquals("Book b1", title.getText().toString());

        ClickThrottle.reset();
        history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
        Intent reader = Shadows.shadowOf(center).getNextStartedActivity();
        assertEquals(ReaderLauncher.READER_ACTIVITY, reader.getComponent().getClassName());
    }

    @Test
    public void aMissingFileFailsTheTaskAndTheDownloadingTabShowsIt() throws Exception {
        Activity main = Start.launch(Start.startIntent(null));
        queue(main, "b2", "reader.apk", "missing.apk");
        BookServiceRule.await(() -> DownloadTask.STATUS_FAILED.equals(DownloadStatusUtils.getStatus("b2")));

        Activity center = openCenter(main);
        // The downloading tab is kept beside the history.
        ListView downloading = center.findViewById(R.id.download_list);
        assertNotNull(downloading);
        BookServiceRule.await(() -> downloading.getAdapter() != null && downloading.getAdapter().getCount() == 1);
        TextView status = downloading.getAdapter().getView(0, null, downloading).findViewById(R.id.status);
        assertEquals(main.getString(R.string.download_percent, 50), status.getText().toString());

        // The tap throttle forgets earlier tests' taps.
        ClickThrottle.reset();
        center.findViewById(R.id.download_delete_all).performClick();
        AlertDialogBuilder dialog = (AlertDialogBuilder) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BookServiceRule.await(() -> DownloadTask.STATUS_NONE.equals(DownloadStatusUtils.getStatus("b2")));
    }
}
