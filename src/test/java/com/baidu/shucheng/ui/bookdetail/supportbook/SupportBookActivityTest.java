/*
 * Opens the support screen the way a reader does, from book 1001's detail screen, and checks two
 * of its pages. The ticket page, at index 1, shows and spends the reader's monthly tickets; the
 * reward page, at index 0, sends a reader with no coins to recharge. openSupport signs in, replays
 * each recorded started intent into a real activity and waits for the pager's adapter. Both
 * controllers are kept in fields so close can destroy them.
 */
package com.baidu.shucheng.ui.bookdetail.supportbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng.ui.bookdetail.BaseBookDetailActivity;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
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
import org.robolectric.shadows.ShadowToast;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class SupportBookActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private ActivityController<BaseBookDetailActivity> detail;
    private ActivityController<SupportBookActivity> supportScreen;

    /** Closes both screens: a late answer to the support pages then lays out no window of the next test. */
    @After
    public void close() {
        if (supportScreen != null) {
            supportScreen.pause().stop().destroy();
        }
        // The support screen is torn down before the detail screen that started it.
        detail.pause().stop().destroy();
    }

    /** A reader of its own (5 monthly tickets, no coins) opens support from the book's detail. */
    private SupportBookActivity openSupport(String phone) {
        SignIn.bySmsCode(service, phone, true);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        BaseBookDetailActivity.openBookDetail(caller, "1001", null);
        detail = Robolectric.buildActivity(BaseBookDetailActivity.class, Shadows.shadowOf(caller).getNextStartedActivity()).setup();
        TextView name = detail.get().findViewById(R.id.book_name);
        // The name text filling in is taken as the sign that the detail data has arrived, before
        // support is clicked.
        BookServiceRule.await(() -> name.getText().length() > 0);
        detail.get().findViewById(R.id.book_detail_support).performClick();
        Intent started = Shadows.shadowOf(detail.get()).getNextStartedActivity();
        assertEquals(SupportBookActivity.class.getName(), started.getComponent().getClassName());
        supportScreen = Robolectric.buildActivity(SupportBookActivity.class, started).setup();
        SupportBookActivity support = supportScreen.get();
        ViewPager pager = support.findViewById(R.id.support_pager);
        // The pager has no pages until its adapter is set, and page depends on that adapter.
        BookServiceRule.await(() -> pager.getAdapter() != null);
        return support;
    }

    private static Fragment page(SupportBookActivity support, int index) {
        ViewPager pager = support.findViewById(R.id.support_pager);
        // Gets the fragment at index through the adapter's instantiateItem, so its view can be
        // searched.
        return (Fragment) pager.getAdapter().instantiateItem(pager, index);
    }

    @Test
    public void readerGivesAMonthlyTicket() {
        SupportBookActivity support = openSupport("13900000101");
        // Switches to the ticket tab before reading page 1.
        support.findViewById(R.id.support_tab_ticket).performClick();
        Fragment ticket = page(support, 1);
        assertEquals("5", ((TextView) ticket.getView().findViewById(R.id.my_monthly_tikcet)).getText().toString());

        ClickThrottle.reset();
        ticket.getView().findViewById(R.id.vote_monthly_ticket).performClick();
        // The screen finishes after a successful vote; only then is the toast read.
        BookServiceRule.await(support::isFinishing);

        assertEquals(support.getString(R.string.send_ticket_succ), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rewardWithoutCoinsOpensRecharge() {
        SupportBookActivity support = openSupport("13900000102");
        Fragment reward = page(support, 0);
        TextView button = reward.getView().findViewById(R.id.reward_button);
        // With no coins, the reward button already reads balance_not_enough before any click.
        assertEquals(support.getString(R.string.balance_not_enough), button.getText().toString());

        ClickThrottle.reset();
        button.performClick();

        Intent recharge = Shadows.shadowOf(support).getNextStartedActivity();
        assertEquals(CommWebViewActivity.class.getName(), recharge.getComponent().getClassName());
        // The URL is also the assertion message, so a failure prints it; it must begin with the
        // service's /web/recharge address.
        assertTrue(recharge.getStringExtra("url"), recharge.getStringExtra("url").startsWith(service.url("/web/recharge")));
    }
}
