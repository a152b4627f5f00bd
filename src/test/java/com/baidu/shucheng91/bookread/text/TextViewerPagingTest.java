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
import android.view.View;

import com.baidu.netprotocol.RecommendBean;
import com.baidu.shucheng91.R;

import com.baidu.shucheng91.bookread.OpenedBooks;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.common.view.HorizontalListView;
import com.baidu.shucheng91.util.ClickThrottle;

import bookservice.BookServiceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Turning the pages of a .txt shelf book: the volume keys, a swipe, a tap on the left, and past the last page to the end page. */
@RunWith(RobolectricTestRunner.class)
public class TextViewerPagingTest {
    @Rule
    public BookServiceRule service = new BookServiceRule();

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
    public void aTapOnTheLeftOfThePageTurnsBack() throws Exception {
        TextDraw page = open("left-tap.txt", 200);
        long first = page.getFirstLineHeadInfo().location;
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue(page.getFirstLineHeadInfo().location > first);

        ReaderTestBooks.tap(reader.get(), page, 0.1f);
        assertEquals(first, page.getFirstLineHeadInfo().location);
    }

    @Test
    public void turningPastTheLastPageOpensTheEndPage() throws Exception {
        // a store book's text on the shelf (the end page recommends the service's other books)
        File book = books.write("short-book.txt", ReaderTestBooks.numberedLines("Reader1 line %d of a short shelf book.", 0, 3));
        reader = books.open(book, "1001");
        TextDraw page = ReaderTestBooks.firstPage(reader.get());
        assertTrue(page.isLastPage());

        ReaderTestBooks.tap(reader.get(), page, 0.9f);

        Intent started = shadowOf(reader.get()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(TextViewerEndRecommend.class.getName(), started.getComponent().getClassName());
        TextViewerEndRecommend end = books.keep(Robolectric.buildActivity(TextViewerEndRecommend.class, started).setup()).get();
        HorizontalListView list = end.findViewById(R.id.recommend_book);
        BookServiceRule.await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 0);
        // other books of the service, never the book itself
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((RecommendBean.RecommendData) list.getAdapter().getItem(i)).bookname);
        }
        assertTrue(names.toString(), names.contains("Clockwork Tide") && !names.contains("The Lantern Road"));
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
        // twenty moves fill all of Robolectric's velocity slots: the pooled tracker keeps an earlier test's longer
        // gesture (SlidingBackActivityTest's) in the slots a shorter one leaves, and its points turned the fling around
        for (int step = 1; step <= 20; step++) {
            float x = at[0] + page.getWidth() * (from + (to - from) * step / 20f);
            int action = step == 20 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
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
