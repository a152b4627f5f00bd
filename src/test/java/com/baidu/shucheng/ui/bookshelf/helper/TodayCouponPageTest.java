/*
 * Opens the welfare screen with a single coupon page and checks its button. For a signed-in
 * reader, a tap changes the label from the confirm text to the use-immediately text. For a guest,
 * a tap starts LoginActivity and leaves the label as it was. openCouponPage builds the intent from
 * a one-page welfare description and waits until the coupon name is filled in and the activity no
 * longer reports waiting. tearDown destroys the screen and signs out, so no test inherits
 * another's sign-in.
 */
package com.baidu.shucheng.ui.bookshelf.helper;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.netprotocol.BookShelfWelfareBean;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.account.SignIn;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TodayCouponPageTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Stays null when a test fails before opening the page, hence the check in tearDown.
     */
    private ActivityController<TodayFreeHelperActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        AccountManager.setLoggedIn(false);
    }

    /** The welfare screen with the coupon page, once the coupon shows. */
    private TodayFreeHelperActivity openCouponPage() {
        // One page whose id and type select the coupon page.
        BookShelfWelfareBean welfare = BookShelfWelfareBean.getIns("{\"pages\":[{\"id\":\"today_coupon\",\"type\":5}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TodayFreeHelperActivity.class)
                .putExtra(TodayFreeHelperActivity.EXTRA_WELFARE, welfare);
        controller = Robolectric.buildActivity(TodayFreeHelperActivity.class, intent).setup();
        TodayFreeHelperActivity activity = controller.get();
        // The name arrives after setup returns. Waiting for both text and a non-waiting activity
        // keeps the first tap from landing during a load.
        BookServiceRule.await(() -> {
            TextView name = activity.findViewById(R.id.tv_coupon_name);
            return name != null && name.getText().length() > 0 && !activity.isWaiting();
        });
        return activity;
    }

    @Test
    public void signedInReaderReceivesTheCoupon() {
        // a user of this test's own: the coupon received stays with it
        SignIn.bySmsCode(service, "13800000917", true);
        TodayFreeHelperActivity activity = openCouponPage();
        // The expected name is the one in the rule's service data.
        assertEquals("5 off any book", ((TextView) activity.findViewById(R.id.tv_coupon_name)).getText().toString());
        TextView button = activity.findViewById(R.id.tv_btn);
        assertEquals(activity.getString(R.string.bookshelf_guide_confirm), button.getText().toString());

        // Cleared right before the tap so earlier throttle state cannot suppress it.
        ClickThrottle.reset();
        button.performClick();
        // The label switches only after the receive request completes, so it is polled rather than
        // asserted at once.
        BookServiceRule.await(() -> activity.getString(R.string.use_immediately).contentEquals(button.getText()));
    }

    @Test
    public void aGuestIsAskedToSignInBeforeReceiving() {
        // Set explicitly so the test does not depend on the default state.
        AccountManager.setLoggedIn(false);
        TodayFreeHelperActivity activity = openCouponPage();
        TextView button = activity.findViewById(R.id.tv_btn);
        ClickThrottle.reset();
        button.performClick();
        // Returns the intent of the activity the tap started.
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // Nothing was received, so the label still asks the reader to confirm.
        assertEquals(activity.getString(R.string.bookshelf_guide_confirm), button.getText().toString());
    }
}
