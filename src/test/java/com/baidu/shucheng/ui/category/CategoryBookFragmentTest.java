/*
 * Hosts the two category list pages in a bare FragmentActivity and waits until their first rows
 * and covers have loaded. show() attaches a page, marks it visible to the user and polls until
 * rows exist and every shown cover holds a loaded image. Each test checks the item count, that the
 * first row shows the first item's name, and that a tap starts a detail screen carrying that
 * item's bookId. close() destroys the host after each test.
 */
package com.baidu.shucheng.ui.category;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.ClickThrottle;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import bookservice.BookServiceRule;

/** The older category lists (nothing creates them in the app: the test hosts them as a shown page). */
@RunWith(RobolectricTestRunner.class)
public class CategoryBookFragmentTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Set by show(); close() expects every test to have called show() first.
     */
    private ActivityController<FragmentActivity> host;

    @After
    public void close() {
        host.pause().stop().destroy();
    }

    /** Shows the page and waits until its first page of books is laid out. */
    private RecyclerView show(Fragment page) {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow runs the transaction at once, so page.getView() below already returns the
        // page's view.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Marks the page as visible to the user after it is attached, as a pager would.
        page.setUserVisibleHint(true);
        RecyclerView list = page.getView().findViewById(R.id.category_recycler);
        // Waiting for covers too keeps the later checks from racing the image loads that rebind
        // the rows.
        BookServiceRule.await(() -> list.getChildCount() > 0 && coversLoaded(list));
        return list;
    }

    /** The end of the rows' cover loads: each shown cover holds its loaded image, not the default. */
    private static boolean coversLoaded(RecyclerView list) {
        // Drawables loaded from the same resource share one ConstantState, so an identity check
        // finds rows still showing this default image.
        Drawable.ConstantState placeholder = list.getResources().getDrawable(R.drawable.gift_book_default).getConstantState();
        for (int i = 0; i < list.getChildCount(); i++) {
            Drawable cover = ((ImageView) list.getChildAt(i).findViewById(R.id.search_book_cover)).getDrawable();
            // A null drawable means no image has been set yet; the default image means its load
            // has not finished, so either one keeps the wait going.
            if (cover == null || cover.getConstantState() == placeholder) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void finishedBooksOfAListColumnOpenTheirDetail() {
        CategoryBookFragment page = CategoryBookFragment.newInstance(99);
        // The list column sends one extra request parameter, status with the value 1, on each
        // load.
        page.setParamsProvider(() -> Collections.singletonMap("status", 1));
        RecyclerView list = show(page);

        assertEquals(4, page.getItems().size());
        TextView name = list.getChildAt(0).findViewById(R.id.search_book_name);
        assertEquals(page.getItems().get(0).getBookname(), name.getText().toString());

        // The throttle is cleared so this tap is not dropped as too close to an earlier one.
        ClickThrottle.reset();
        list.getChildAt(0).performClick();
        Intent detail = Shadows.shadowOf(host.get()).getNextStartedActivity();
        assertEquals(page.getItems().get(0).getBookid(), detail.getStringExtra("bookId"));
    }

    @Test
    public void paidBooksOfTheVipListOpenTheirDetail() {
        VipCategoryFragment page = VipCategoryFragment.newInstance(0, 1);
        RecyclerView list = show(page);

        assertEquals(4, page.getItems().size());
        TextView name = list.getChildAt(0).findViewById(R.id.search_book_name);
        assertEquals("The Lantern Road", name.getText().toString());

        ClickThrottle.reset();
        list.getChildAt(0).performClick();
        Intent detail = Shadows.shadowOf(host.get()).getNextStartedActivity();
        assertEquals("1001", detail.getStringExtra("bookId"));
    }
}
