/*
 * Opens the welfare screen with different page descriptions and checks what each page shows. The
 * story page shows its title, and a life-cycle page with no modules is removed from the pager. The
 * today-free and today-discount pages list books, and tapping a book starts BookDetailActivity
 * with that book's id. open() resets the click throttle, sets up the screen and keeps the
 * controller for tearDown. Each test then polls until the loaded content appears.
 */
package com.baidu.shucheng.ui.bookshelf.helper;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.baidu.netprotocol.BookShelfWelfareBean;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.ClickThrottle;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TodayFreeHelperActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Null if a test fails before open(), hence the check in tearDown.
     */
    private ActivityController<TodayFreeHelperActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private TodayFreeHelperActivity open(Intent intent) {
        // Reset before setup so throttle state left by an earlier test cannot block this test's
        // first tap.
        ClickThrottle.reset();
        controller = Robolectric.buildActivity(TodayFreeHelperActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void storyPageShowsItsStoryAndAPageWithoutModulesIsTakenOut() {
        // Two pages: type 3 for the story and type 4 for the life-cycle page.
        BookShelfWelfareBean welfare = BookShelfWelfareBean.getIns(
                "{\"pages\":[{\"id\":\"today_story\",\"type\":3},{\"id\":\"life_cycle\",\"type\":4}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TodayFreeHelperActivity.class)
                .putExtra(TodayFreeHelperActivity.EXTRA_WELFARE, welfare);
        TodayFreeHelperActivity activity = open(intent);
        ViewPager pager = activity.findViewById(R.id.vp_today_free);

        // The pager starts with 2 pages and must drop to 1 once the life-cycle page turns out to
        // have no modules, so both conditions are polled together.
        BookServiceRule.await(() -> {
            TextView title = activity.findViewById(R.id.tv_title_story);
            return title != null && "The lantern keeper".contentEquals(title.getText())
                    && pager.getAdapter().getCount() == 1;
        });
        // With one page left, the current page id names the story page.
        assertEquals("today_story", TodayFreeHelperActivity.currentPageId);
    }

    @Test
    public void todayFreePageShowsItsBooksAndATapOpensTheBookDetail() {
        BookShelfWelfareBean welfare = BookShelfWelfareBean.getIns("{\"pages\":[{\"id\":\"today_free\",\"type\":1}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TodayFreeHelperActivity.class)
                .putExtra(TodayFreeHelperActivity.EXTRA_WELFARE, welfare);
        TodayFreeHelperActivity activity = open(intent);

        BookServiceRule.await(() -> {
            // The first book's views use numbered ids, book_name1 and book_container1.
            TextView title = activity.findViewById(R.id.book_name1);
            return title != null && "The Lantern Road".contentEquals(title.getText());
        });
        activity.findViewById(R.id.book_container1).performClick();
        // The shadow records activity starts, so the tap's intent can be read back without the
        // detail screen running.
        Intent started = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.baidu.shucheng.ui.bookdetail.BookDetailActivity", started.getComponent().getClassName());
        // The id travels as a string extra under "bookId".
        assertEquals("1001", started.getStringExtra("bookId"));
    }

    @Test
    public void todayDiscountPageShowsItsBooksAndATapOpensTheBookDetail() {
        BookShelfWelfareBean welfare = BookShelfWelfareBean.getIns("{\"pages\":[{\"id\":\"today_discount\",\"type\":2}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TodayFreeHelperActivity.class)
                .putExtra(TodayFreeHelperActivity.EXTRA_WELFARE, welfare);
        TodayFreeHelperActivity activity = open(intent);

        BookServiceRule.await(() -> {
            // Here each book is a container whose title has the shared id book_name, so the title
            // is looked up inside book2. The container is null until the card has been inflated.
            android.view.View book = activity.findViewById(R.id.book2);
            TextView title = book == null ? null : book.findViewById(R.id.book_name);
            return title != null && "Salt and Iron".contentEquals(title.getText());
        });
        activity.findViewById(R.id.book2).performClick();
        Intent started = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.baidu.shucheng.ui.bookdetail.BookDetailActivity", started.getComponent().getClassName());
        // The second book in the discount list has id 1002.
        assertEquals("1002", started.getStringExtra("bookId"));
    }
}
