/*
 * Opens the benefits page while signed out, waits for its content to show and its waiting state to
 * end, then checks the two rows of book cards, the prize-draw entry, and that tapping that entry
 * leads to the login screen.
 */
package com.baidu.shucheng91.zone.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.ClickThrottle;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** The benefits page: its entries and the books free to read, six to a page. */
@RunWith(RobolectricTestRunner.class)
public class UserbenefitActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Each test must assign it, since closeScreen uses it without a null check.
     */
    private ActivityController<UserbenefitActivity> controller;

    @After
    public void closeScreen() {
        controller.pause().stop().destroy();
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void thePageListsTheFreeBooksAndItsEntriesAskForASignIn() {
        // Signed out, so the prize-draw entry leads to login rather than to the draw.
        AccountManager.setLoggedIn(false);
        controller = Robolectric.buildActivity(UserbenefitActivity.class).setup();
        UserbenefitActivity page = controller.get();
        View content = page.findViewById(R.id.ll_content_container);
        BookServiceRule.await(() -> content.getVisibility() == View.VISIBLE && !page.isWaiting());

        LinearLayout first = page.findViewById(R.id.ll_book_container1);
        LinearLayout second = page.findViewById(R.id.ll_book_container2);
        // The six book slots are split three and three over the two rows.
        assertEquals(3, first.getChildCount());
        assertEquals(3, second.getChildCount());
        assertEquals("Salt and Iron", text(first.getChildAt(0), R.id.tv_benefit_book_name));
        // Every free book's subtitle is the free_read string.
        assertEquals(page.getString(R.string.free_read), text(first.getChildAt(0), R.id.tv_benefit_book_subtitle));
        // Fewer than six free books: the list is filled up with empty cards that keep their space.
        assertEquals(View.INVISIBLE, second.getChildAt(2).findViewById(R.id.fl_benefit_book_container).getVisibility());
        assertEquals("Prize draw", ((TextView) page.findViewById(R.id.tv_drawinfo_title)).getText().toString());

        ClickThrottle.reset();
        page.findViewById(R.id.btn_drawinfo_to_view).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        // Compared by class name string, since the login screen is not imported here.
        assertEquals("com.baidu.shucheng.ui.account.LoginActivity", next.getComponent().getClassName());
    }
}
