/*
 * Drives the chapter purchase dialog through an Alipay payment, with BookServiceRule serving the
 * book data and PayTask returning a scripted answer. open starts the dialog for book 1003 chapter
 * 7 and waits until it shows the price view. tap moves the clock on one second and resets
 * ClickThrottle before each click. The first test takes the cancelling answer and expects the
 * dialog to stay open with a failure toast. The second scripts a successful payment and waits for
 * the purchase-error broadcast that the polling ends with. PayTask's answer is static, so the
 * @After hook puts the cancelling answer back.
 */
package com.baidu.shucheng.ui.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.Start;
import com.baidu.shucheng91.util.ClickThrottle;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseDialogViewTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    @Before
    public void forgetEarlierTaps() {
        // ClickThrottle's state is static and outlives a test, so it is cleared before each one.
        ClickThrottle.reset();
    }

    @After
    public void alipayCancelsAgain() {
        // The answer set by the second test would otherwise stay in PayTask for every later test,
        // including the first, which relies on this cancelling answer.
        PayTask.setAnswer("resultStatus={6001};memo={cancelled};result={}");
    }

    /** Opens the cash purchase of chapter 7 (3 coins, 0.30 in cash) of book 1003, as the reader does. */
    private Dialog open(Activity activity) {
        PurchaseDialogView.openPurchaseDialogIfValid(activity, "1003:7");
        // The dialog appears only after an asynchronous load, so the wait ends only when the
        // latest dialog is showing and already holds the price view.
        BookServiceRule.await(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest.isShowing() && latest.findViewById(R.id.tv_price) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    private static void tap(View view) {
        // Test time does not move between taps on its own; advancing it and clearing ClickThrottle
        // makes consecutive taps count as separate clicks.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        com.baidu.shucheng91.util.ClickThrottle.reset();
        view.performClick();
    }

    @Test
    public void chapterIsPaidInCashWithAlipayWhichTheStandInCancels() throws Exception {
        Activity activity = Start.launch(Start.startIntent(null));
        Dialog dialog = open(activity);
        assertEquals("0.30\u00a5", ((TextView) dialog.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("Chapter 2: Drift", ((TextView) dialog.findViewById(R.id.tv_desc)).getText().toString());
        // Not a member: Alipay is chosen.
        assertTrue(dialog.findViewById(R.id.iv_alipay).isSelected());

        tap(dialog.findViewById(R.id.btn_pay));
        // With the cancelling answer, the failure toast appears, the order handed to PayTask
        // carries the 0.30 cash price, and the dialog stays open.
        BookServiceRule.await(() -> "The payment did not go through".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(PayTask.getLastOrder().contains("total_fee=\"0.30\""));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void paidOrderThatTheServiceNeverConfirmsTimesOutAfterTenSeconds() throws Exception {
        Activity activity = Start.launch(Start.startIntent(null));
        List<String> errors = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                errors.add(intent.getAction());
            }
        }, new IntentFilter("com.nd.android.pandareader.action.PurchaseError"));
        Dialog dialog = open(activity);
        // Set after open, so only the payment sees this answer, which reports the payment as done
        // while the service never confirms it.
        PayTask.setAnswer("resultStatus={9000};memo={};result={}");

        tap(dialog.findViewById(R.id.btn_pay));
        // The state is asked for every 2 seconds, for 10 seconds: waits longer than one await.
        for (int round = 0; errors.isEmpty() && round < 3; round++) {
            try {
                BookServiceRule.await(() -> !errors.isEmpty());
            } catch (AssertionError e) {
                // still polling
            }
        }
        // After the timeout, the toast says the payment has not arrived and the dialog is closed.
        assertEquals("The payment has not arrived yet", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
    }
}
