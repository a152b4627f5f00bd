/*
 * Writes a small book file and inserts a DownloadInfo for it into DownloadDatabase's history. It
 * then hosts DownloadHistoryFragment in a BaseActivity and waits for that record's row to appear.
 * It checks that tapping the row starts the reader activity. The host is set by the test and torn
 * down in @After.
 */
package com.baidu.shucheng.ui.download.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng.ui.download.db.DownloadDatabase;
import com.baidu.shucheng.ui.download.db.DownloadInfo;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.ClickThrottle;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;

/** The older download history (a test hosts it; the download center shows HistoryFragment): it lists the downloads and opens one. */
@RunWith(RobolectricTestRunner.class)
public class DownloadHistoryFragmentTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private ActivityController<BaseActivity> host;

    @After
    public void closeScreen() {
        host.pause().stop().destroy();
    }

    /**
     * The row is searched for by this test's own title, and -1 comes back while the adapter is
     * missing or the row is absent.
     */
    private static int row(ListView list) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.download_history_title);
            if ("Older history test".equals(title.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void theDownloadsAreListedAndATapOpensTheBook() throws Exception {
        // The book file is written to disk first, with the record's path pointing at it.
        File book = new File(ApplicationInit.baseContext.getFilesDir(), "older-history-test.txt");
        try (FileWriter out = new FileWriter(book)) {
            out.write("A downloaded book.");
        }
        DownloadInfo info = new DownloadInfo();
        info.setKey("older-history-test");
        info.setType("txt");
        info.setTitle("Older history test");
        info.setPath(book.getAbsolutePath());
        info.setTime(System.currentTimeMillis());
        // The record is inserted before the fragment is created, so the fragment's listing can
        // include it.
        DownloadDatabase.getInstance(ApplicationInit.baseContext).insertHistory(info);

        host = Robolectric.buildActivity(BaseActivity.class).setup();
        // commitNow attaches the fragment at once, so its list can be found on the next line.
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, DownloadHistoryFragment.newInstance()).commitNow();
        ListView list = host.get().findViewById(R.id.download_history_list);
        // other tests' downloads may be listed too: find this one
        BookServiceRule.await(() -> row(list) >= 0);
        // The position is looked up again after the wait, because the await only reports that the
        // row is there.
        int row = row(list);

        // Clearing the throttle keeps the tap from being ignored because of earlier tests' taps.
        ClickThrottle.reset();
        // The row's own view and its position are passed, as a real tap on that row would pass
        // them.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        Intent reader = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(ReaderLauncher.READER_ACTIVITY, reader.getComponent().getClassName());
    }
}
