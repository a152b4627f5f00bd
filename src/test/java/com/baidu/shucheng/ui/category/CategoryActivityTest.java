/*
 * Starts the category screen the way callers do: startCategory runs from a plain host activity,
 * and the activity is then built from the intent it queued. The screen fills its list
 * asynchronously from the BookServiceRule service, so each test waits with await until the adapter
 * shows the expected state. One test checks the title, the two listed books, the first name and
 * the detail intent a tap starts; the other checks the error view for a category with no books.
 */
package com.baidu.shucheng.ui.category;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng91.R;

import bookservice.BookServiceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private CategoryActivity open(String title, String columnType) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CategoryActivity.startCategory(caller, title, columnType, "store");
        // startCategory only queues the intent on the host's shadow; building from that intent
        // keeps every extra startCategory puts on it.
        Intent intent = Shadows.shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
    }

    @Test
    public void aCategoryListsItsBooksUnderItsFirstRankingAndATapOpensTheDetail() {
        CategoryActivity activity = open("Fantasy", "fantasy");
        assertEquals("Fantasy", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        BookServiceRule.await(() -> {
            ListView list = activity.findViewById(R.id.lv_booklist_category);
            // The list or its adapter may not exist yet while the request is pending, hence the
            // null checks before the count.
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 2;
        });
        ListView list = activity.findViewById(R.id.lv_booklist_category);
        // The row is built straight from the adapter rather than taken from the laid-out children,
        // so no layout pass is needed.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Clockwork Tide", ((TextView) row.findViewById(R.id.search_book_name)).getText().toString());

        // Moves the clock well past any earlier tap, since taps spaced too closely are dropped.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(30));
        list.performItemClick(row, 0, 0);
        Intent detail = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.baidu.shucheng.ui.bookdetail.BookDetailActivity", detail.getComponent().getClassName());
        assertEquals("1006", detail.getStringExtra("bookId"));
    }

    @Test
    public void aCategoryWithoutBooksShowsTheRetryView() {
        CategoryActivity activity = open("Poetry", "poetry");
        BookServiceRule.await(() -> activity.findViewById(R.id.category_errorview).getVisibility() == View.VISIBLE);
    }
}
