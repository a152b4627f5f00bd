/*
 * Drives the chapter purchase dialog of BaseBuyPayment under Robolectric against the book service
 * that BookServiceRule provides: buying with coins, a guest sent to sign in, a recharge the pay
 * service confirms and one that Alipay cancels. Each test launches the start screen and sets up
 * the account and wallet. It then opens the dialog through showChapterDialog and acts on it with
 * tap, which moves the clock and resets ClickThrottle so that every tap counts. Waits go through
 * await, which retries the rule's own wait. The @After method puts PayTask's answer back so that
 * the answer one test sets does not reach later tests.
 */
package com.baidu.shucheng91.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.SignIn;
import com.alipay.sdk.app.PayTask;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.Start;
import com.baidu.shucheng91.util.ClickThrottle;
import com.google.gson.JsonObject;

import bookservice.BookServiceRule;
import bookservice.Store;

import org.junit.After;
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
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BaseBuyPaymentTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    @Before
    public void forgetEarlierTaps() {
        // Throttle state would otherwise carry over from the previous test, so a first tap here
        // could be dropped as a repeat.
        ClickThrottle.reset();
    }

    /** The test's own call: the user's balance at the book service becomes coins. */
    public static JsonObject credit(BookServiceRule service, String phone, int coins) {
        // The returned wallet is the one the service charges from: the first test later reads its
        // coins to see the price taken, 5 - 3 = 2.
        JsonObject wallet = service.wallet(phone);
        wallet.addProperty("coins", coins);
        return wallet;
    }

    /** Waits for the condition with a generous timeout (a loaded machine inflates slowly). */
    static void await(BooleanSupplier condition) {
        // Retries the rule's wait for up to six rounds, so the time allowed is six of its
        // timeouts. Only the sixth AssertionError is rethrown, and any other exception ends the
        // wait at once.
        for (int round = 1; ; round++) {
            try {
                BookServiceRule.await(condition);
                return;
            } catch (AssertionError e) {
                if (round == 6) {
                    throw e;
                }
            }
        }
    }

    /** Shows the buy dialog of a chapter of a book, as the reader does. */
    private BaseBuyPayment showChapterDialog(Activity activity, String bookId, String chapterId,
                                             BaseBuyPayment.BuyListener listener) {
        BaseBuyPayment payment = new BaseBuyPayment(activity, bookId, "A book", chapterId, false);
        payment.setListener(listener);
        payment.show();
        // The dialog appears asynchronously, so callers only look into its views after it exists
        // and is showing.
        await(() -> payment.dialog != null && payment.dialog.isShowing());
        return payment;
    }

    private static Button buyButton(BaseBuyPayment payment) {
        // Valid only once the dialog has been created; before that payment.dialog is null.
        return payment.dialog.getContentView().findViewById(R.id.buy_button);
    }

    private static void tap(View view) {
        // Moving the clock by a second and resetting ClickThrottle stops consecutive taps in one
        // test from being treated as a too-quick repeat.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        com.baidu.shucheng91.util.ClickThrottle.reset();
        view.performClick();
    }

    @Test
    public void signedInUserBuysTheChapterWithCoinsAndTheBookBoughtBroadcastCarriesIt() throws Exception {
        Activity activity = Start.launch(Start.startIntent(null));
        SignIn.bySmsCode(service, "13800000003");
        JsonObject wallet = credit(service, "13800000003", 5);
        List<String> bought = new ArrayList<>();
        // Collects the chapter_ids extra of every local broadcast sent under the book-bought key
        // of book 1003.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                bought.add(intent.getStringExtra("chapter_ids"));
            }
        }, new IntentFilter(CheckBuyDialogController.bookBoughtKey("1003")));
        List<String> results = new ArrayList<>();
        // Chapter 7 of book 1003 costs 3 coins.
        BaseBuyPayment payment = showChapterDialog(activity, "1003", "7", new BaseBuyPayment.BuyListener() {
            @Override
            public void onSuccess(String result) {
                results.add(result);
            }
        });
        View root = payment.dialog.getContentView();
        // Price and balance are shown with two decimals: the price 3 reads "3.00 coins" and the
        // credited 5 reads "5.00 coins". With the balance above the price, the button offers Buy.
        assertEquals("3.00 coins", ((TextView) root.findViewById(R.id.buy_price)).getText().toString());
        assertEquals("5.00 coins", ((TextView) root.findViewById(R.id.buy_balance)).getText().toString());
        assertEquals("Buy", buyButton(payment).getText().toString());

        tap(buyButton(payment));
        // Both the listener call and the broadcast must arrive. The wallet then holds 5 - 3 = 2
        // coins and the dialog has been dismissed.
        await(() -> !results.isEmpty() && !bought.isEmpty());
        assertEquals("7", bought.get(0));
        assertEquals(2, wallet.get("coins").getAsInt());
        assertTrue(!payment.dialog.isShowing());

        // Owned now: the next check opens it without a dialog.
        List<String> again = new ArrayList<>();
        BaseBuyPayment next = new BaseBuyPayment(activity, "1003", "A book", "7", false);
        next.setListener(new BaseBuyPayment.BuyListener() {
            @Override
            public void onSuccess(String result) {
                again.add("opened");
            }
        });
        next.show();
        // For an owned chapter show() reports success without building a dialog, so next.dialog
        // stays null.
        await(() -> !again.isEmpty());
        assertEquals(null, next.dialog);
    }

    @Test
    public void guestIsSentToSignInInsteadOfBuying() throws Exception {
        Activity activity = Start.launch(Start.startIntent(null));
        // With the account logged out, the dialog offers sign-in instead of a purchase.
        AccountManager.setLoggedIn(false);
        BaseBuyPayment payment = showChapterDialog(activity, "1002", "5", null);
        assertEquals("Sign in to buy", buyButton(payment).getText().toString());
        tap(buyButton(payment));
        Intent intent;
        // Other screens may have been started first, so started intents are taken in order until
        // one names a class ending in .LoginActivity; the assert then checks the full name.
        do {
            intent = Shadows.shadowOf(activity).getNextStartedActivity();
        } while (intent != null && !intent.getComponent().getClassName().endsWith(".LoginActivity"));
        assertEquals("com.baidu.shucheng.ui.account.LoginActivity", intent.getComponent().getClassName());
    }

    @After
    public void alipayCancelsAgain() {
        // Resets PayTask to the cancelling answer that the short-balance test depends on, undoing
        // the answer the recharge test sets.
        PayTask.setAnswer("resultStatus={6001};memo={cancelled};result={}");
    }

    @Test
    public void rechargeThatThePayServiceConfirmsLetsTheUserBuy() throws Exception {
        Activity activity = Start.launch(Start.startIntent(null));
        SignIn.bySmsCode(service, "13800000009", true);
        BaseBuyPayment payment = showChapterDialog(activity, "1001", "3", null);
        tap(buyButton(payment));
        // Idling the main looper lets the recharge panel opened by the tap be laid out before its
        // views are looked up.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // Set before the pay tap, so the payment that follows gets this answer instead of the
        // cancelling one.
        PayTask.setAnswer("resultStatus={9000};memo={};result={}");
        // Alipay is the second way to pay; the first amount (10 coins) is chosen.
        View root = payment.dialog.getContentView();
        tap(((android.view.ViewGroup) root.findViewById(R.id.pay_methods)).getChildAt(1));
        tap(root.findViewById(R.id.charge_pay));
        Store store = service.service().store();
        // Order rows are keyed by the user's id, not the phone, so the id is looked up in the
        // users table first.
        String userId = store.find("users", "phone", "13800000009").get("id").getAsString();
        // An order row must exist before it can be marked paid, so the test waits for one
        // belonging to this user.
        await(() -> !store.filter("orders", row -> userId.equals(row.get("userId").getAsString())).isEmpty());
        // The test's own call: the pay service confirms the order.
        store.filter("orders", row -> userId.equals(row.get("userId").getAsString())).get(0).addProperty("paid", true);
        // After the paid order is seen, the dialog shows again with Buy, and the wallet holds the
        // 10 coins of the first amount.
        await(() -> payment.dialog != null && payment.dialog.isShowing()
                && "Buy".equals(buyButton(payment).getText().toString()));
        assertEquals(10, store.find("wallets", "userId", userId).get("coins").getAsInt());
    }

    @Test
    public void shortBalanceOffersARechargeWhoseAlipayPaymentIsNotCompleted() throws Exception {
        Activity activity = Start.launch(Start.startIntent(null));
        SignIn.bySmsCode(service, "13800000001");
        BaseBuyPayment payment = showChapterDialog(activity, "1002", "5", null);
        // This user's balance is short for chapter 5 of book 1002, so the button offers a 10-coin
        // recharge instead of Buy.
        assertEquals("Recharge 10 coins", buyButton(payment).getText().toString());

        tap(buyButton(payment));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = payment.dialog.getContentView();
        View panel = root.findViewById(R.id.charge_pay);
        assertNotNull(panel);
        // The second way to pay is Alipay; its stand-in answers "cancelled".
        tap(((android.view.ViewGroup) root.findViewById(R.id.pay_methods)).getChildAt(1));
        tap(panel);
        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // throwing.
        await(() -> "Payment cancelled".equals(String.valueOf(
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        // The cancelled payment still leaves an order row, and its channel records the method that
        // was picked.
        assertEquals("alipay", service.service().store().rows("orders").get(0).get("channel").getAsString());
    }
}
