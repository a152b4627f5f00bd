/*
 * Tests which activity ReaderLauncher starts and with which extras. A history record opens the
 * reader at its stored path and chapter, a path ending in .PDF opens PdfViewerActivity, and an
 * empty path starts nothing. Each test reads the intent Robolectric recorded for the activity.
 */
package com.baidu.shucheng.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.baidu.pandareader.engine.bean.HistoryData;
import com.baidu.shucheng.reader.viewer.pdf.PdfViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderLauncherTest {

    @Test
    public void historyOpensTheReaderAtItsChapter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HistoryData history = new HistoryData();
        history.setBookPath("/sdcard/BookReader/a.txt");
        history.setChapterIndex(3);

        ReaderLauncher.launch(activity, history);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderLauncher.READER_ACTIVITY, started.getComponent().getClassName());
        assertEquals("/sdcard/BookReader/a.txt", started.getStringExtra("absolutePath"));
        // The default of -1 is returned when the extra is missing, so a missing chapter index
        // cannot pass for 3.
        assertEquals(3, started.getIntExtra("chapterIndex", -1));
    }

    @Test
    public void aPdfBookOpensInThePdfViewer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The extension is upper case here, yet the test expects the PDF viewer, so the choice
        // must not depend on the case of ".pdf".
        ReaderLauncher.open(activity, "/sdcard/BookReader/manual.PDF");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("/sdcard/BookReader/manual.PDF", started.getStringExtra("absolutePath"));
    }

    @Test
    public void emptyPathOpensNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ReaderLauncher.open(activity, "");

        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
