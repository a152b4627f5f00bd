/*
 * Checks the recent reading grid reached through RecentReadingActivity.launchWithUid. For a known
 * user it lists the books newest first and a tap opens the book detail with that book's id, and
 * for an unknown user it shows the retry page with the network message. open starts the page from
 * a plain activity and builds the recorded intent into a running screen.
 */
package com.baidu.shucheng.ui.home;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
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
public class RecentReadingActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private RecentReadingActivity open(String uid) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        RecentReadingActivity.launchWithUid(home, uid);
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(RecentReadingActivity.class, intent).setup().get();
    }

    @Test
    public void aUsersRecentBooksShowNewestFirstAndATapOpensTheDetail() {
        RecentReadingActivity page = open("u1");
        GridView grid = page.findViewById(R.id.recent_reading_grid);
        // u1 has two recent books in the service, and position 0 holds the newest.
        BookServiceRule.await(() -> grid.getAdapter().getCount() == 2);
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("Quiet Orbit", ((TextView) first.findViewById(R.id.search_book_name)).getText().toString());
        // Moves the clock and resets ClickThrottle so the tap below passes the click gate.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        com.baidu.shucheng91.util.ClickThrottle.reset();
        first.performClick();
        Intent detail = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals("com.baidu.shucheng.ui.bookdetail.BookDetailActivity", detail.getComponent().getClassName());
        assertEquals("1003", detail.getStringExtra("bookId"));
    }

    @Test
    public void anUnknownUserShowsTheRetryPage() {
        RecentReadingActivity page = open("u404");
        BookServiceRule.await(() -> page.findViewById(R.id.retry_button) != null && page.findViewById(R.id.retry_button).isShown());
        // The retry page's title shows the network-unavailable text even though the failure is an
        // unknown user.
        assertEquals(page.getString(R.string.network_unavailable),
                ((TextView) page.findViewById(R.id.share_set_title_text)).getText().toString());
    }
}
