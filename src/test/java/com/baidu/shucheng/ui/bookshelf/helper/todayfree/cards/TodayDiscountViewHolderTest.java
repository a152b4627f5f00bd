/*
 * Signs a user in on a running main screen and binds the discount card to two books. Book 1002 has
 * buy 1 and shows Buy, unselected. Book 1004 has buy 0 and shows Read, selected. Tapping Buy opens
 * the buy dialog, and confirming it lowers the wallet and stores one purchase row in the service's
 * store. After that the button reads Read, is selected, and the dialog is gone. tap() moves the
 * clock and resets the throttle before each click, so the two taps in a row both count.
 */
package com.baidu.shucheng.ui.bookshelf.helper.todayfree.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.netprotocol.BookShelfTodayDiscountBean;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng.ui.main.MainActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.ClickThrottle;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import bookservice.BookServiceRule;
import bookservice.Store;

/** The discount card's buy button buys the book through the buy dialog, with the user's coins. */
@RunWith(RobolectricTestRunner.class)
public class TodayDiscountViewHolderTest {
    /**
     * Differs from the number the coupon test signs in with.
     */
    private static final String PHONE = "13800000916";

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Signs out so the next test starts as a guest.
        AccountManager.setLoggedIn(false);
    }

    private static void tap(View view) {
        // Moves the clock one second and resets the throttle, so a tap that follows another
        // closely is not dropped.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ClickThrottle.reset();
        view.performClick();
    }

    @Test
    public void aBookToBuyIsBoughtWithTheUsersCoinsAndThenReads() {
        // The main screen provides the context used to inflate the card.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        SignIn.bySmsCode(service, PHONE, true);
        // the test's own call: the user's balance is 5 coins
        Store store = service.service().store();
        // The user id is needed later to filter purchase rows to this user.
        String userId = store.find("users", "phone", PHONE).get("id").getAsString();
        JsonObject wallet = service.wallet(PHONE);
        wallet.addProperty("coins", 5);

        View card = LayoutInflater.from(activity).inflate(R.layout.card_today_discount, null);
        // Built directly on the inflated view, with no adapter or list around it.
        TodayDiscountViewHolder holder = new TodayDiscountViewHolder(card);
        // Book 1002 costs 100, marked down from 200, and has buy 1. Book 1004 has price -1 and buy
        // 0.
        holder.bindItem(BookShelfTodayDiscountBean.getIns("{\"mainTitle\":\"Today's offers\",\"is_shop\":1,\"book_list\":["
                + "{\"bookid\":\"1002\",\"bookname\":\"Salt and Iron\",\"booktype\":1,\"price\":100,\"org_price\":200,\"buy\":1},"
                + "{\"bookid\":\"1004\",\"bookname\":\"The Tea House Ledger\",\"booktype\":1,\"price\":-1,\"buy\":0}]}"), 0);
        // button_0 and button_1 belong to the first and second books of the list.
        TextView buy = card.findViewById(R.id.button_0);
        TextView owned = card.findViewById(R.id.button_1);
        // buy == 1: a book to buy; any other value: a book to read
        assertEquals("Buy", buy.getText().toString());
        assertFalse(buy.isSelected());
        assertEquals("Read", owned.getText().toString());
        assertTrue(owned.isSelected());

        tap(buy);
        // Waits until a showing dialog has the buy button and the activity no longer reports
        // waiting, so the confirm tap cannot land before the dialog is ready.
        BookServiceRule.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.buy_button) != null && !activity.isWaiting());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A price of 100 is expected to show as "1.00 coins", which matches the balance going from
        // 5 to 4 below.
        assertEquals("1.00 coins", ((TextView) dialog.findViewById(R.id.buy_price)).getText().toString());
        tap(dialog.findViewById(R.id.buy_button));

        // bought: the coin is spent, the book is the user's, and the button reads it now
        BookServiceRule.await(() -> "Read".contentEquals(buy.getText()) && !activity.isWaiting());
        assertTrue(buy.isSelected());
        assertEquals(4, wallet.get("coins").getAsInt());
        // Exactly one row for this user and book 1002. A duplicate purchase would make the count
        // 2.
        assertEquals(1, store.filter("purchases", row -> userId.equals(row.get("userId").getAsString())
                && "1002".equals(row.get("bookId").getAsString())).size());
        assertFalse(dialog.isShowing());
    }
}
