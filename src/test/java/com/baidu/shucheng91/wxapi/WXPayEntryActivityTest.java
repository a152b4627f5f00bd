/*
 * Drives the WeChat pay entry page with intents shaped like WeChat's pay answers, and checks the
 * broadcast it sends and the page it opens for error codes 0 (paid), -1 (failed) and -2
 * (cancelled). answer() registers a local receiver for the three pay actions, then builds the
 * entry page, which handles the answer during set-up; the action it broadcasts lands in
 * broadcasts, and the page it starts is returned. open() then builds the result page from that
 * returned intent. Each controller goes into screens so that closeScreens can end it after each
 * test.
 */
package com.baidu.shucheng91.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.shucheng91.R;
import com.elvedor.android.app.PayResultActivity;
import com.elvedor.android.open.i91pay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** WeChat's pay answer reaches the app's WeChat pay page, which reports it and shows the result. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    /**
     * Every controller a test builds, from both answer and open; closeScreens walks it after each
     * test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * The actions the receiver from answer heard, in arrival order; each test compares it with a
     * one-element list, so a second or a wrong broadcast fails the test.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            // Runs the rest of each page's lifecycle so that no page stays resumed into the next
            // test.
            screen.pause().stop().destroy();
        }
    }

    /** Opens the pay page the way WeChat does after a payment (command 5 = pay) and returns the page it starts. */
    private Intent answer(int errCode) {
        Context context = RuntimeEnvironment.getApplication();
        // The filter covers all three pay outcomes, so whichever action the entry page sends is
        // recorded and can be compared.
        IntentFilter filter = new IntentFilter("com.baidu.shucheng.ACTION_WEIXIN_PAY_SUCCESS");
        filter.addAction("com.baidu.shucheng.ACTION_WEIXIN_PAY_FAIL");
        filter.addAction("com.baidu.shucheng.ACTION_WEIXIN_PAY_CANCEL");
        // Registered with the local broadcast manager, so only broadcasts sent through
        // LocalBroadcastManager reach the list.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
        Intent intent = new Intent(context, WXPayEntryActivity.class)
                .putExtra("_wxapi_command_type", 5)
                .putExtra("_wxapi_baseresp_errcode", errCode)
                .putExtra("_wxapi_baseresp_transaction", "t1");
        // setup() takes the page through create, start and resume, so the answer has been handled
        // before the started page is read below.
        ActivityController<WXPayEntryActivity> controller = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
        screens.add(controller);
        // Null when the entry page started nothing, which is what the cancel test expects.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    /**
     * Builds the result page from the intent the entry page started, so it sees exactly the extras
     * that page put in.
     */
    private PayResultActivity open(Intent intent) {
        ActivityController<PayResultActivity> controller = Robolectric.buildActivity(PayResultActivity.class, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    @Test
    public void aPaidAnswerShowsTheSuccessPageAndTellsTheRecharge() {
        Intent next = answer(0);
        assertEquals(PayResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(List.of("com.baidu.shucheng.ACTION_WEIXIN_PAY_SUCCESS"), broadcasts);

        PayResultActivity page = open(next);
        assertEquals(page.getString(R.string.i91pay_pay_result_success),
                ((TextView) page.findViewById(R.id.tip_title)).getText().toString());
        // The code i91pay last recorded equals the errCode handed to answer, here 0.
        assertEquals(0, i91pay.getLastCode());

        Button done = page.findViewById(R.id.recharge);
        // On success the recharge button closes the page and sets a result asking the caller to
        // quit.
        done.performClick();
        assertTrue(page.isFinishing());
        assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("needQuitOrNot", false));
    }

    @Test
    public void aFailedAnswerShowsTheErrorAndOffersToRechargeAgain() {
        Intent next = answer(-1);
        assertEquals(List.of("com.baidu.shucheng.ACTION_WEIXIN_PAY_FAIL"), broadcasts);

        // No message comes with the answer: the page falls back to the generic error text.
        PayResultActivity page = open(next);
        String error = page.getString(R.string.i91pay_recharge_error_tip);
        assertEquals(error, ((TextView) page.findViewById(R.id.tip_title)).getText().toString());
        assertEquals(error, ((TextView) page.findViewById(R.id.tip)).getText().toString());
        // Same pass-through as the success case: -1 in, -1 recorded.
        assertEquals(-1, i91pay.getLastCode());
        Button again = page.findViewById(R.id.recharge);
        assertEquals(page.getString(R.string.i91pay_continue_to_recharge), again.getText().toString());

        again.performClick();
        assertTrue(page.isFinishing());
        // Unlike the success case, closing after a failure leaves no result intent at all.
        assertNull(shadowOf(page).getResultIntent());
    }

    @Test
    public void aCancelledAnswerOnlyToastsAndTellsTheRecharge() {
        // A cancel opens no page, so answer returns null; the user only sees the toast checked
        // below.
        assertNull(answer(-2));
        assertEquals(List.of("com.baidu.shucheng.ACTION_WEIXIN_PAY_CANCEL"), broadcasts);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.i91pay_user_canceled), ShadowToast.getTextOfLatestToast());
        assertFalse(broadcasts.contains("com.baidu.shucheng.ACTION_WEIXIN_PAY_SUCCESS"));
    }
}
