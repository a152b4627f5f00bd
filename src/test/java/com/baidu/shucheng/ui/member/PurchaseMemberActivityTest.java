/*
 * Drives the member purchase page against the book service held by BookServiceRule. Each test
 * signs a phone number in and sets up PurchaseMemberActivity. openFirstCard then waits for the
 * card list, checks the first card and opens its dialog, and the test taps pay and checks the
 * toast, the page and the service's tables. With 200 coins the purchase must finish the page and
 * create a member record; with none it must leave an unpaid order, no member and an open page.
 */
package com.baidu.shucheng.ui.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.ClickThrottle;
import com.google.gson.JsonObject;

import bookservice.BookServiceRule;
import bookservice.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The VIP purchase page: the cards on sale, a card's purchase dialog, paying with coins or cash. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseMemberActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Set only by the tests, and still null if a test fails before building the page, which is why
     * closeScreen checks it.
     */
    private ActivityController<PurchaseMemberActivity> controller;

    @Before
    public void forgetEarlierTaps() {
        // Each test starts from a freshly reset ClickThrottle, just as every tap below is preceded
        // by another reset.
        ClickThrottle.reset();
    }

    @After
    public void closeScreen() {
        if (controller != null) {
            // Runs the rest of the activity lifecycle so the page does not outlive the test.
            controller.pause().stop().destroy();
        }
    }

    private String userId(String phone) {
        // Finds the user's row by phone and returns its id, the value the members and
        // member_orders lookups match against userId.
        return service.service().store().find("users", "phone", phone).get("id").getAsString();
    }

    /** The test's own call: the user's coins at the book service. */
    private JsonObject credit(String phone, int coins) {
        // The test keeps the returned object and reads its coins again after paying, expecting
        // them to have dropped.
        JsonObject wallet = service.wallet(phone);
        wallet.addProperty("coins", coins);
        return wallet;
    }

    /**
     * Searches the view tree depth-first for a TextView whose text equals the string exactly; it
     * returns on the first match and false when no view shows it.
     */
    private static boolean shows(android.view.View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens the page, waits for its cards and opens the purchase dialog of the first one. */
    private Dialog openFirstCard(PurchaseMemberActivity page) {
        RecyclerView list = page.findViewById(R.id.member_list);
        // At least three adapter items, one row and no pending request are needed before the card
        // rows can be read.
        BookServiceRule.await(() -> list.getAdapter().getItemCount() >= 3 && list.getChildCount() > 0 && !page.isWaiting());
        list.measure(0, 0);
        // Gives the list a fixed 1080 by 1920 box so its rows are placed before they are searched.
        list.layout(0, 0, 1080, 1920);
        TextView title = null;
        // Stops at the first row that has a title view, so rows without one are skipped and title
        // ends up as the first card's.
        for (int i = 0; i < list.getChildCount() && title == null; i++) {
            title = list.getChildAt(i).findViewById(R.id.member_info_title);
        }
        assertNotNull(title);
        assertEquals("One month VIP", title.getText().toString());
        assertTrue(shows(list, "The Lantern Road"));
        ClickThrottle.reset();
        ((android.view.View) title.getParent()).performClick();
        BookServiceRule.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !page.isWaiting());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("One month VIP", ((TextView) dialog.findViewById(R.id.tvHeadTitle)).getText().toString());
        return dialog;
    }

    @Test
    public void aMemberWithEnoughCoinsBuysTheFirstPlanWithThem() {
        SignIn.bySmsCode(service, "13800000232", true);
        JsonObject wallet = credit("13800000232", 200);
        controller = Robolectric.buildActivity(PurchaseMemberActivity.class).setup();
        PurchaseMemberActivity page = controller.get();
        Dialog dialog = openFirstCard(page);
        TextView pay = dialog.findViewById(R.id.btnPay);
        // 200 coins (20 yuan) cover the 15 yuan plan: the coins alone pay.
        assertEquals(page.getString(R.string.sign_auto_agree), pay.getText().toString());

        ClickThrottle.reset();
        pay.performClick();
        BookServiceRule.await(() -> page.isFinishing() && !page.isWaiting());
        assertEquals(page.getString(R.string.member_purchase_success), ShadowToast.getTextOfLatestToast());
        // 200 coins less 150 for the 15 yuan plan leaves 50.
        assertEquals(50, wallet.get("coins").getAsInt());
        assertNotNull(service.service().store().find("members", "userId", userId("13800000232")));
    }

    @Test
    public void withoutCoinsTheCashOrderStaysUnpaid() {
        SignIn.bySmsCode(service, "13800000233", true);
        controller = Robolectric.buildActivity(PurchaseMemberActivity.class).setup();
        PurchaseMemberActivity page = controller.get();
        Dialog dialog = openFirstCard(page);
        TextView pay = dialog.findViewById(R.id.btnPay);
        // No coins: Alipay pays the whole 15 yuan (WeChat Pay is not set up).
        assertEquals(page.getString(R.string.pay_alipay, "15 yuan"), pay.getText().toString());

        ClickThrottle.reset();
        pay.performClick();
        Store store = service.service().store();
        // All three must hold before checking: an order row exists for this user, the failure
        // toast is the latest one and the page has stopped waiting.
        BookServiceRule.await(() -> !store.where("member_orders", "userId", userId("13800000233")).isEmpty()
                && page.getString(R.string.member_sign_failed_msg_toast).equals(ShadowToast.getTextOfLatestToast())
                && !page.isWaiting());
        assertFalse(store.where("member_orders", "userId", userId("13800000233")).get(0).get("paid").getAsBoolean());
        assertNull(store.find("members", "userId", userId("13800000233")));
        assertFalse(page.isFinishing());
    }
}
