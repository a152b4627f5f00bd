package com.baidu.shucheng91.bookread.umd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.pandareader.engine.bean.HistoryData;
import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.util.ClickThrottle;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.Deflater;

/** The reader's contents action for a UMD book opens the UMD catalogue, whose tap hands back a chapter. */
@RunWith(RobolectricTestRunner.class)
public class UMDContentsTest {
    @Rule
    public BookServiceRule bookService = new BookServiceRule();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ByteArrayOutputStream umd = new ByteArrayOutputStream();
    private ActivityController<TextViewerActivity> reader;
    private ActivityController<UMDContents> contents;

    @After
    public void tearDown() {
        if (contents != null) {
            contents.pause().stop().destroy();
        }
        if (reader != null) {
            reader.pause().stop().destroy();
        }
        UMDContents.setHeader(null);
    }

    private void intLE(int v) {
        umd.write(v);
        umd.write(v >> 8);
        umd.write(v >> 16);
        umd.write(v >> 24);
    }

    private void record(int id, byte[] data) {
        umd.write('#');
        umd.write(id);
        umd.write(id >> 8);
        umd.write(0);
        umd.write(data.length + 5);
        umd.write(data, 0, data.length);
    }

    private void block(byte[] data) {
        umd.write('$');
        intLE(1);
        intLE(data.length + 9);
        umd.write(data, 0, data.length);
    }

    private static TextDraw findTextDraw(View view) {
        if (view instanceof TextDraw) {
            return (TextDraw) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextDraw found = findTextDraw(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theReadersContentsOfAUmdBookListItsChapters() throws Exception {
        String one = "The Gate\u2029He came in.\u2029";
        String two = "The Road\u2029He went away.";
        byte[] text = (one + two).getBytes(StandardCharsets.UTF_16LE);
        Deflater deflater = new Deflater();
        deflater.setInput(text);
        deflater.finish();
        byte[] packed = new byte[1024];
        int packedLength = deflater.deflate(packed);
        intLE(0xDE9A9B89);
        record(0x01, new byte[]{1, 0, 0});
        record(0x02, "Tale".getBytes(StandardCharsets.UTF_16LE));
        record(0x0B, new byte[]{(byte) text.length, 0, 0, 0});
        block(java.util.Arrays.copyOf(packed, packedLength));
        record(0x83, new byte[]{1, 0, 0, 0});
        block(new byte[]{0, 0, 0, 0, (byte) (one.length() * 2), 0, 0, 0});
        record(0x84, new byte[]{1, 0, 0, 0});
        ByteArrayOutputStream titles = new ByteArrayOutputStream();
        for (String title : new String[]{"The Gate", "The Road"}) {
            byte[] t = title.getBytes(StandardCharsets.UTF_16LE);
            titles.write(t.length);
            titles.write(t, 0, t.length);
        }
        block(titles.toByteArray());
        record(0x0C, new byte[]{0, 0, 0, 0});
        File book = folder.newFile("tale.umd");
        Files.write(book.toPath(), umd.toByteArray());

        Application app = RuntimeEnvironment.getApplication();
        HistoryData history = new HistoryData();
        history.setBookPath(book.getPath());
        history.setBookId("joinsr-umd-book");
        reader = Robolectric.buildActivity(TextViewerActivity.class, ReaderLauncher.createIntent(app, history)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        TextDraw page = findTextDraw(reader.get().getWindow().getDecorView());
        assertNotNull(page);
        BookServiceRule.await(() -> page.getFirstLineHeadInfo() != null);
        // the reader unpacked the book: its first chapter's text shows
        assertTrue(page.getCurrentShowingPageBitmap().getText(), page.getCurrentShowingPageBitmap().getText().contains("He came in."));

        ClickThrottle.reset();
        int[] at = new int[2];
        page.getLocationInWindow(at);
        float x = at[0] + page.getWidth() / 2f;
        float y = at[1] + page.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        reader.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.get().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_catalog).performClick();

        Intent open = shadowOf(reader.get()).getNextStartedActivityForResult().intent;
        assertEquals(UMDContents.class.getName(), open.getComponent().getClassName());
        contents = Robolectric.buildActivity(UMDContents.class, open).setup();
        ListView list = contents.get().findViewById(R.id.content_list);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);

        assertTrue(contents.get().isFinishing());
        Intent result = shadowOf(contents.get()).getResultIntent();
        assertEquals(book.getPath(), result.getStringExtra("absolutePath"));
        assertEquals(UMDContents.chapterOffsets[1], result.getLongExtra("location", -1));
    }
}
