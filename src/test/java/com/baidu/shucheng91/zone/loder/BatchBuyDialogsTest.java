/*
 * Drives the older batch-buy dialog under Robolectric against the book service rule. Each test
 * signs in its own phone number, gives that user a wallet, builds a plain Activity and shows the
 * dialog for a book id, then waits for the buy button to be enabled before reading any view. Views
 * are read by id or found by their visible text with a recursive walk of the dialog's decor view.
 * The dialog's tap callback stores the clicked view in an AtomicReference, and that view's tag
 * carries the pack's sale info, whose buy link the tests check.
 */
package com.baidu.shucheng91.zone.loder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.netprotocol.SaleBean;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.util.ClickThrottle;
import com.google.gson.JsonObject;

import bookservice.BookServiceRule;
import bookservice.Store;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The older batch-buy dialog of a chapter (book 2301's chapter 3, 3 coins; chapters 3-6 cost 3 coins
 * each): its footer and the chapter packs the book service offers.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchBuyDialogsTest {

    /**
     * The rule supplies the book service, and show reads from and writes to its store directly.
     */
    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Set by show and ended in close; it stays null if a test fails before show runs.
     */
    private ActivityController<Activity> controller;
    private AlertDialogBuilder dialog;
    /**
     * Holds the view passed to the dialog's tap callback, and each tap overwrites it. Tests read
     * its tag as the chosen pack's SaleBean.SaleInfo.
     */
    private final AtomicReference<View> tapped = new AtomicReference<>();

    @After
    public void close() {
        // Dismissing only while the dialog is showing avoids dismissing one the test already
        // closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (controller != null) {
            // Runs the activity through the rest of its lifecycle in order, so the next test
            // starts from a new activity.
            controller.pause().stop().destroy();
        }
    }

    /**
     * Signs the phone in and then adds a wallet row with the given coins for that user, so the
     * dialog has a balance to show. It then opens the dialog for chapter "3" of the given book.
     */
    private void show(String phone, int coins, String bookId) {
        SignIn.bySmsCode(service, phone, true);
        Store store = service.service().store();
        JsonObject wallet = new JsonObject();
        // The user row exists only after sign-in, so this lookup must come after SignIn.bySmsCode.
        wallet.addProperty("userId", store.find("users", "phone", phone).get("id").getAsString());
        wallet.addProperty("coins", coins);
        store.add("wallets", wallet);
        controller = Robolectric.buildActivity(Activity.class).setup();
        // Passing tapped::set as the callback means the pack a test clicks ends up in tapped.
        dialog = BatchBuyDialogs.showBatchBuyDialog(controller.get(), "Chapter 3: Copper Rails", "3", "",
                null, null, null, tapped::set, new NetRequest(), bookId, "", 2, true);
        // The tests treat an enabled buy button as the sign that the dialog has loaded. Reading
        // views before this point could see them unfilled.
        BookServiceRule.await(() -> dialog.findViewById(R.id.afford_buy).isEnabled());
    }

    /**
     * Depth-first search for the first shown TextView whose text equals the given text exactly.
     * Hidden views are skipped, and it returns null when nothing matches, which the tests use to
     * assert that a pack is absent.
     */
    private TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The cast fails if the id does not name a TextView.
     */
    private String text(int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void theDialogOffersTheBooksChapterPacksAndATapHandsOnThePacksBuyLink() {
        // A 5-coin balance against chapters priced at 3 coins each. From chapter 3, "All 4 left"
        // covers chapters 3 through 6.
        show("13900023011", 5, "2301");
        assertEquals("Chapter 3: Copper Rails", text(R.id.afford_unpaid));
        assertEquals("Buy", text(R.id.afford_buy));
        assertEquals("Balance: 5 coins", text(R.id.afford_balance));
        TextView pack = find(dialog.getWindow().getDecorView(), "Next 2 chapters");
        assertTrue(find(dialog.getWindow().getDecorView(), "All 4 left") != null);
        assertTrue(find(dialog.getWindow().getDecorView(), "Another number") != null);
        // Resetting first stops a throttle window left by an earlier click from swallowing this
        // one.
        ClickThrottle.reset();
        ((View) pack.getParent()).performClick();
        // The tapped view is the pack row, and its tag is the sale info the dialog handed on.
        SaleBean.SaleInfo info = (SaleBean.SaleInfo) tapped.get().getTag();
        // The href is the assertion message, so a failure shows the actual link.
        assertTrue(info.getHref(), info.getHref().endsWith("/api/pay/batch/buy?bookid=2301&chpid=2301-32"));
    }

    @Test
    public void aSecondChosenNumberReplacesTheFirstInThePacksBuyLink() {
        show("13900023013", 5, "2301");
        // The row holding the "Another number" label is the clickable one, which is why the
        // label's parent is used.
        View other = (View) find(dialog.getWindow().getDecorView(), "Another number").getParent();
        // Each pass opens the picker again and confirms a new count: first 2, then 3.
        for (String count : new String[] {"2", "3"}) {
            ClickThrottle.reset();
            other.performClick();
            // The latest dialog is the number picker that the click just opened.
            AlertDialogBuilder picker = (AlertDialogBuilder) ShadowDialog.getLatestDialog();
            ((EditText) picker.findViewById(R.id.buy_chapter_num_edit)).setText(count);
            // Confirming with the positive button applies the typed count to the pack.
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        SaleBean.SaleInfo info = (SaleBean.SaleInfo) tapped.get().getTag();
        // This link differs from the two-chapter link in the first test, so the later count
        // replaced the first one.
        assertTrue(info.getHref(), info.getHref().endsWith("/api/pay/batch/buy?bookid=2301&chpid=2301-33"));
    }

    @Test
    public void aBookTheServiceDoesNotKnowGetsNoPacks() {
        // 2399 is a book id the service has no data for, so no chapter packs appear.
        show("13900023012", 5, "2399");
        assertNull(find(dialog.getWindow().getDecorView(), "Next 2 chapters"));
        assertEquals("Sign in to buy", text(R.id.afford_tip));
    }
}
