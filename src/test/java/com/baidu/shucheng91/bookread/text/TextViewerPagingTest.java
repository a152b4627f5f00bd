package com.baidu.shucheng91.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.baidu.shucheng91.bookread.OpenedBooks;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.util.ClickThrottle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Turning the pages of a .txt shelf book: the volume keys, a swipe, and past the last page. */
@RunWith(RobolectricTestRunner.class)
public class TextViewerPagingTest {
    @Rule
    public OpenedBooks books = new OpenedBooks();

    private ActivityController<TextViewerActivity> reader;

    /** Writes a book of that many lines and opens it from the shelf; its first page is laid out. */
    private TextDraw open(String name, int lines) throws Exception {
        File book = books.write(name, ReaderTestBooks.numberedLines("Reader1 line %d of a short shelf book.", 0, lines));
        reader = books.open(book, null);
        return ReaderTestBooks.firstPage(reader.get());
    }

    @Test
    public void theVolumeKeysTurnThePages() throws Exception {
        TextDraw page = open("volume-keys.txt", 200);
        long first = page.getFirstLineHeadInfo().location;

        // volume-key paging is on by default
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue(page.getFirstLineHeadInfo().location > first);

        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(first, page.getFirstLineHeadInfo().location);
    }

    @Test
    public void aSwipeTurnsThePage() throws Exception {
        TextDraw page = open("swipe.txt", 200);
        long first = page.getFirstLineHeadInfo().location;

        // right to left: the next page; left to right: back
        swipe(page, 0.8f, 0.2f);
        assertTrue(page.getFirstLineHeadInfo().location > first);

        swipe(page, 0.2f, 0.8f);
        assertEquals(first, page.getFirstLineHeadInfo().location);
    }

    @Test
    public void turningPastTheLastPageOpensTheEndPage() throws Exception {
        TextDraw page = open("short-book.txt", 3);
        assertTrue(page.isLastPage());

        ReaderTestBooks.tap(reader.get(), page, 0.9f);

        Intent end = shadowOf(reader.get()).getNextStartedActivity();
        assertNotNull(end);
        assertEquals(TextViewerEndRecommend.class.getName(), end.getComponent().getClassName());
    }

    /** A quick horizontal swipe across the page, from and to those shares of its width (halfway down). */
    private void swipe(TextDraw page, float from, float to) {
        ClickThrottle.reset();
        int[] at = new int[2];
        page.getLocationInWindow(at);
        float y = at[1] + page.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        reader.get().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN,
                at[0] + page.getWidth() * from, y, 0));
        for (int step = 1; step <= 4; step++) {
            float x = at[0] + page.getWidth() * (from + (to - from) * step / 4f);
            int action = step == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            reader.get().dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, action, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void key(int keyCode) {
        ClickThrottle.reset();
        reader.get().onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
