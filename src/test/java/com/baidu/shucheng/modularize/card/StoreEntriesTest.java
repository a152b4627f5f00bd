/*
 * Checks two entries on the store page "entries". A category entry titled History must start
 * CategoryActivity with its column type and title. Clicking the view with id b7d must start
 * RankActivity with rank and condition extras. The page is served by BookServiceRule and laid out
 * by hand until both views exist. Each click is checked against the next start intent Robolectric
 * recorded for the activity.
 */
package com.baidu.shucheng.modularize.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.shucheng.modularize.PageFragment;
import com.baidu.shucheng.ui.category.CategoryActivity;
import com.baidu.shucheng.ui.rank.RankActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.ClickThrottle;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** The store's category entries open a category, a ranking card's "more" the rankings. */
@RunWith(RobolectricTestRunner.class)
public class StoreEntriesTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Kept in a field so close() can end the activity after the test.
     */
    private ActivityController<FragmentActivity> controller;

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    @Test
    public void aCategoryEntryOpensTheCategoryAndTheRankingCardsMoreOpensTheRankings() {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        PageFragment page = PageFragment.newInstance("entries");
        page.setUserVisibleHint(true);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        RecyclerView list = (RecyclerView) page.getView();
        // The list is laid out 4000 high, so rows further down the page are bound as well. The
        // wait ends when both a History title and the b7d view exist.
        BookServiceRule.await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            return findTitled(list, "History") != null && list.findViewById(R.id.b7d) != null;
        });

        // The click throttle is reset before each click, so the second click is not judged against
        // the first.
        ClickThrottle.reset();
        ((View) findTitled(list, "History").getParent()).performClick();
        // getNextStartedActivity takes the earliest recorded start intent, so each click is
        // checked against the intent it produced.
        Intent category = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(category);
        assertEquals(CategoryActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("history", category.getStringExtra("columntype"));
        assertEquals("History", category.getStringExtra("title"));

        ClickThrottle.reset();
        list.findViewById(R.id.b7d).performClick();
        Intent rank = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(rank);
        assertEquals(RankActivity.class.getName(), rank.getComponent().getClassName());
        assertEquals("book", rank.getStringExtra(RankActivity.EXTRA_RANK_KEY));
        assertEquals("read", rank.getStringExtra(RankActivity.EXTRA_CONDITION_KEY));
    }

    /**
     * Depth-first search for a TextView with id title whose text equals the given text. The first
     * match in child order wins, and null means no view in the subtree matched. contentEquals
     * compares directly with the view's CharSequence.
     */
    private static TextView findTitled(View view, String text) {
        if (view instanceof TextView && view.getId() == R.id.title && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findTitled(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
