/*
 * Opens CartoonCategoryActivity as callers do, by calling its static start helpers on a plain
 * activity and replaying the intent Robolectric recorded, then inspects whichever pager page is
 * current. currentPage finds the page fragment by the tag BaseFragmentPagerAdapter builds from the
 * pager id and position. currentList and firstComic go from that page's view to its list and first
 * comic name, and return null while nothing is there yet, so await keeps polling.
 */
package com.baidu.shucheng91.bookread.cartoon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.shucheng91.R;
import com.baidu.wx.pagerlib.adapter.BaseFragmentPagerAdapter;

import bookservice.BookServiceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CartoonCategoryActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private CartoonCategoryActivity open(Intent intent) {
        return Robolectric.buildActivity(CartoonCategoryActivity.class, intent).setup().visible().get();
    }

    /**
     * Returns null until the current position's fragment has been added and has created its view.
     */
    private static View currentPage(CartoonCategoryActivity activity) {
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.category_pager);
        android.support.v4.app.Fragment page = activity.getSupportFragmentManager().findFragmentByTag(
                BaseFragmentPagerAdapter.makeFragmentTag(R.id.category_pager, pager.getCurrentItem()));
        return page == null ? null : page.getView();
    }

    private static RecyclerView currentList(CartoonCategoryActivity activity) {
        View page = currentPage(activity);
        return page == null ? null : (RecyclerView) page.findViewById(R.id.recycler);
    }

    /**
     * The raw ints act as UNSPECIFIED measure specs; the layout binds rows, so findViewById
     * returns the first cartoon_name in view order.
     */
    private static String firstComic(RecyclerView list) {
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        TextView name = list.findViewById(R.id.cartoon_name);
        return name == null ? null : name.getText().toString();
    }

    @Test
    public void categoryPageListsItsComicsAndARankTabReordersThem() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CartoonCategoryActivity.start(caller);
        CartoonCategoryActivity activity = open(shadowOf(caller).getNextStartedActivity());

        BookServiceRule.await(() -> currentList(activity) != null
                && "Paper Kites".equals(firstComic(currentList(activity))));
        RecyclerView list = currentList(activity);
        assertEquals(2 + 3, list.getAdapter().getItemCount());

        // The rank tabs are a nested list and need their own layout before a tab view exists; tab
        // index 1 reorders the comics so a different title comes first.
        RecyclerView tabs = list.findViewById(R.id.head_rv);
        tabs.measure(1080, 200);
        tabs.layout(0, 0, 1080, 200);
        tabs.getChildAt(1).performClick();
        BookServiceRule.await(() -> "The Ninth Lighthouse".equals(firstComic(currentList(activity))));
    }

    @Test
    public void aColumnWithoutComicsShowsTheNoDataState() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // This column opens the pager on position 2, and its list has no comics.
        CartoonCategoryActivity.startWithColumn(caller, "3", "comics");
        CartoonCategoryActivity activity = open(shadowOf(caller).getNextStartedActivity());

        BookServiceRule.await(() -> {
            android.support.v4.view.ViewPager pager = activity.findViewById(R.id.category_pager);
            View page = currentPage(activity);
            View state = page == null ? null : page.findViewById(R.id.layout_no_data);
            // The pager position and both visibility checks are made in one poll, so a page that
            // is shown only briefly does not satisfy the wait.
            return pager.getCurrentItem() == 2 && state != null && state.getVisibility() == View.VISIBLE
                    && state.findViewById(R.id.content_view).getVisibility() == View.VISIBLE;
        });
    }
}
