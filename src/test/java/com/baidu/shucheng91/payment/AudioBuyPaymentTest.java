/*
 * Runs audio chapter purchases through AudioBuyPayment against the in-process book service. The
 * app is launched and the user signed in by SMS code; one test also gives the user coins. The
 * first test buys chapters from the dialog and checks the listener callback, the coin balance and
 * the service's autopay record. The second starts the purchase with no balance and waits for the
 * recharge page to be started.
 */
package com.baidu.shucheng91.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.Start;
import com.baidu.shucheng91.util.ClickThrottle;
import com.google.gson.JsonObject;

import bookservice.BookServiceRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioBuyPaymentTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    @Before
    public void forgetEarlierTaps() {
        // Clears throttle state from earlier tests, so the buy tap is not dropped.
        ClickThrottle.reset();
    }

    @Test
    public void audioChaptersAreBoughtWithAutoBuyOn() throws Exception {
        Activity activity = Start.launch(Start.startIntent(null));
        SignIn.bySmsCode(service, "13800000002");
        // The returned wallet is the service's own record, so its coin count can be read again
        // after the purchase.
        JsonObject wallet = BaseBuyPaymentTest.credit(service, "13800000002", 5);
        List<String> bought = new ArrayList<>();
        AudioBuyPayment payment = new AudioBuyPayment(activity, "1001", "The Lantern Road", "2,3", null);
        // Each purchase is recorded as chapters, auto-buy flag, read ids and paid ids joined by
        // "|", so a single string comparison checks all four.
        payment.setListener(new BaseBuyPayment.BuyListener() {
            @Override
            public void onBought(String bookId, String chapters, boolean autoBuy, List<String> readIds, List<String> paidIds) {
                bought.add(chapters + "|" + autoBuy + "|" + readIds + "|" + paidIds);
            }
        });
        payment.show();
        // The dialog appears asynchronously after show().
        BaseBuyPaymentTest.await(() -> payment.dialog != null && payment.dialog.isShowing());
        View root = payment.dialog.getContentView();
        // Auto-buy starts on.
        assertTrue(root.findViewById(R.id.buy_chapter_desc).isSelected());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        com.baidu.shucheng91.util.ClickThrottle.reset();
        root.findViewById(R.id.buy_button).performClick();
        BaseBuyPaymentTest.await(() -> !bought.isEmpty());
        // Of chapters 2 and 3, the callback reports 2 among the read ids and 3 among the paid ids,
        // with auto-buy on.
        assertEquals("2,3|true|[2]|[3]", bought.get(0));
        // The balance drops from 5 to 3, so the purchase cost 2 coins.
        assertEquals(3, wallet.get("coins").getAsInt());
        // Auto-buy reaches the service as exactly one autopay row for this user and book 1001 with
        // on set to true.
        assertTrue(service.service().store().filter("autopay", row -> row.get("userId").equals(wallet.get("userId"))
                && "1001".equals(row.get("bookId").getAsString()) && row.get("on").getAsBoolean()).size() == 1);
    }

    @Test
    public void shortBalanceLeadsToTheRechargePage() throws Exception {
        Activity activity = Start.launch(Start.startIntent(null));
        SignIn.bySmsCode(service, "13800000001");
        // Chapter 7 of book 1003 costs 3 coins; the user has none.
        new AudioBuyPayment(activity, "1003", "A book", "7", null).show();
        // getNextStartedActivity removes each intent it returns, so every poll checks the next one
        // until an intent with a recharge url appears.
        BaseBuyPaymentTest.await(() -> {
            Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
            return intent != null && String.valueOf(intent.getStringExtra("url")).contains("/web/recharge");
        });
    }
}
