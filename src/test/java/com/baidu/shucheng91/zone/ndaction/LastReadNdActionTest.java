/*
 * Checks the lastread link. With no reading history it starts nothing and shows the no-last-read
 * toast. Once two books have history, it opens the reader on the book whose history file was
 * modified most recently.
 */
package com.baidu.shucheng91.zone.ndaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.baidu.pandareader.engine.bean.HistoryData;
import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.favorite.CacheLoader;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LastReadNdActionTest {

    /**
     * Saves a history record for one book through CacheLoader by opening it, keying it by the
     * record, saving and closing. The test below expects the file at cache/book/history_<id>.json.
     */
    private static void read(String bookId, String path) {
        HistoryData history = new HistoryData();
        history.setBookId(bookId);
        history.setBookPath(path);
        CacheLoader loader = new CacheLoader();
        loader.open();
        loader.setKey(history.getKey());
        loader.save(history);
        loader.close();
    }

    @Test
    public void lastReadLinkOpensTheBookReadLast() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        NdActionDispatcher.dispatch(page, "ndaction:lastread()", "", null, null);
        // Without history nothing is started, and the toast is the only result.
        assertNull(Shadows.shadowOf(page).getNextStartedActivity());
        assertEquals(page.getString(R.string.no_last_read), ShadowToast.getTextOfLatestToast());

        read("1001", "/books/first.txt");
        read("1002", "/books/second.txt");
        // the first one was read a minute earlier
        File first = new File(StorageUtils.getAbsolutePath("cache/book/history_1001.json"));
        // The two saves may share a modification time, so back-dating book 1001's file by 60 000
        // ms makes 1002 clearly the newest.
        first.setLastModified(System.currentTimeMillis() - 60_000);
        NdActionDispatcher.dispatch(page, "ndaction:lastread()", "", null, null);

        Intent reader = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(ReaderLauncher.READER_ACTIVITY, reader.getComponent().getClassName());
        // The reader opens book 1002, whose file is the newer one.
        assertEquals("1002", reader.getStringExtra("book_id"));
    }
}
