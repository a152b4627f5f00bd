/*
 * Drives the bundle purchase screen under Robolectric against the book service that the
 * BookServiceRule rule provides. Each test opens the screen, either from a book detail or from a
 * hand-built intent carrying "title" and "bcid", and waits for its list. It then picks books
 * through the list's adapter and checks the title, the price line, toasts, the batch-buy dialog
 * and the service's stored purchases and wallets. Every screen built is recorded in screens, so
 * close can tear it down, log out and remove the two shelf files a purchase writes.
 */
package com.baidu.shucheng.ui.bookdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.ClickThrottle;
import com.google.gson.JsonObject;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import bookservice.BookServiceRule;
import bookservice.Store;

@RunWith(RobolectricTestRunner.class)
public class CombinationBookActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Controllers of every screen a test builds, in build order; close destroys only the screens
     * added here.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void forgetEarlierTaps() {
        // Clears throttle state left over from an earlier test before any of this test's clicks.
        ClickThrottle.reset();
    }

    @After
    public void close() {
        for (ActivityController<? extends Activity> screen : screens) {
            // Each screen goes through pause, stop and destroy in turn, the order an activity
            // takes when it leaves the foreground.
            screen.pause().stop().destroy();
        }
        // Undoes the sign-in that signInWithCoins leaves behind, so the next test starts signed
        // out.
        AccountManager.setLoggedIn(false);
        // the shelf entries the purchase wrote
        for (String name : new String[] {"The Tea House Ledger", "Winter Garden"}) {
            // A shelf file's name is the book name plus .ndl, as the purchase test checks for
            // Winter Garden; File.delete returns false without throwing when the file is absent,
            // so tests that buy nothing pass through here too.
            new File(StorageUtils.getBooksDir(), name + ".ndl").delete();
        }
    }

    /**
     * Builds the bundle screen from intent and registers it for teardown, then blocks until the
     * list's adapter holds three rows, so a bundle with any other number of books never meets this
     * wait.
     */
    private CombinationBookActivity openBundle(Intent intent) {
        ActivityController<CombinationBookActivity> controller =
                Robolectric.buildActivity(CombinationBookActivity.class, intent).setup();
        screens.add(controller);
        CombinationBookActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.combination_list);
        BookServiceRule.await(() -> list.getAdapter().getCount() == 3);
        return activity;
    }

    private static CombinationBookAdapter adapter(CombinationBookActivity activity) {
        // The cast holds only while combination_list is backed by a CombinationBookAdapter.
        return (CombinationBookAdapter) ((ListView) activity.findViewById(R.id.combination_list)).getAdapter();
    }

    /** Picks the book as its check mark does. */
    private static void pick(CombinationBookActivity activity, String bookId) {
        CombinationBookAdapter adapter = adapter(activity);
        // Scans every row and toggles each one whose book id matches; the throttle is reset right
        // before the toggle, so picks made back to back are each applied.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getBookid().equals(bookId)) {
                ClickThrottle.reset();
                adapter.toggleSelection(null, adapter.getItem(i));
            }
        }
    }

    /** The user (a new account) with coins at the book service: the test's own call. */
    private String signInWithCoins(String phone, int coins) {
        // Signs in by SMS code, then reads the new account's id back from the "users" table by
        // phone, which is why each test uses a phone number of its own.
        SignIn.bySmsCode(service, phone, true);
        Store store = service.service().store();
        String userId = store.find("users", "phone", phone).get("id").getAsString();
        JsonObject wallet = new JsonObject();
        wallet.addProperty("userId", userId);
        wallet.addProperty("coins", coins);
        // The wallet row, keyed by userId, holds the coin balance the purchase dialog checks;
        // pickedBooksAreBoughtWithEnoughCoins sees it drop from 8 to 1.
        store.add("wallets", wallet);
        return userId;
    }

    /** The batch-buy dialog's buy button, once the dialog shows. */
    private static Button buyButtonOfDialog() {
        // A one-slot array lets the lambda passed to await hand back the button it finds, since a
        // lambda can only capture effectively final locals.
        Button[] found = new Button[1];
        BookServiceRule.await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Only showing dialogs whose layout has buy_button count, so other dialogs shown
                // earlier in the test are passed over; the first match wins.
                Button button = dialog.isShowing() ? dialog.findViewById(R.id.buy_button) : null;
                if (button != null) {
                    found[0] = button;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private int purchases(String userId) {
        // Counts every purchases row stored for the user; buying two books yields 2, one row per
        // book.
        return service.service().store().filter("purchases", row -> userId.equals(row.get("userId").getAsString())).size();
    }

    @Test
    public void bundlePageOpensFromTheBookDetailAndListsItsBooks() {
        // openBookDetail only starts an intent, which Robolectric records instead of launching, so
        // the test builds BookDetailActivity from that recorded intent.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        BaseBookDetailActivity.openBookDetail(caller, "1004", null);
        ActivityController<BookDetailActivity> detail = Robolectric.buildActivity(BookDetailActivity.class,
                Shadows.shadowOf(caller).getNextStartedActivity()).setup();
        screens.add(detail);
        View batchBuy = detail.get().findViewById(R.id.book_detail_batch_buy);
        // The test waits for the batch-buy entry to become visible before clicking it.
        BookServiceRule.await(() -> batchBuy.getVisibility() == View.VISIBLE);
        ClickThrottle.reset();
        batchBuy.performClick();

        Intent started = Shadows.shadowOf(detail.get()).getNextStartedActivity();
        assertEquals(CombinationBookActivity.class.getName(), started.getComponent().getClassName());
        // Book 1004's detail opens bundle 501, the same bundle the other tests open directly.
        assertEquals(501, started.getIntExtra("bcid", 0));
        CombinationBookActivity activity = openBundle(started);
        assertEquals("City and Garden Set", ((TextView) activity.findViewById(R.id.combination_title)).getText().toString());
        assertEquals("Winter Garden", adapter(activity).getItem(1).getBookname());

        pick(activity, "1004");
        pick(activity, "1006");
        // The price line counts the picked books and sums their prices: 1004 and 1006 together
        // come to 9 coins.
        assertEquals("2 books picked: 9 coins", ((TextView) activity.findViewById(R.id.combination_price)).getText().toString());
    }

    /** A bundle the service does not know: its answer is shown and nothing is listed. */
    @Test
    public void unknownBundleShowsTheServicesAnswer() {
        // Built directly instead of through openBundle, because bundle 999 never lists the three
        // rows that openBundle waits for.
        ActivityController<CombinationBookActivity> controller = Robolectric.buildActivity(CombinationBookActivity.class,
                new Intent().putExtra("title", "Set").putExtra("bcid", 999)).setup();
        screens.add(controller);
        BookServiceRule.await(() -> "There is no such bundle.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, adapter(controller.get()).getCount());
        // With nothing listed, and so nothing picked, the buy button stays disabled.
        assertTrue(!controller.get().findViewById(R.id.combination_buy).isEnabled());
    }

    @Test
    public void pickedBooksAreBoughtWithEnoughCoins() {
        String userId = signInWithCoins("13800000071", 8);
        CombinationBookActivity activity = openBundle(new Intent().putExtra("title", "Set").putExtra("bcid", 501));
        pick(activity, "1004");
        pick(activity, "1005");
        ClickThrottle.reset();
        activity.findViewById(R.id.combination_buy).performClick();

        Button buy = buyButtonOfDialog();
        // With enough coins the dialog's button reads buy_now; with too few, as in the next test,
        // the same button reads buy_recharge.
        assertEquals(activity.getString(R.string.buy_now), buy.getText().toString());
        ClickThrottle.reset();
        buy.performClick();
        // Rows 0 and 1 hold the two picked books; the adapter is read afresh on every poll.
        BookServiceRule.await(() -> adapter(activity).getCount() == 3 && adapter(activity).getItem(0).isBought()
                && adapter(activity).getItem(1).isBought());

        // the bought books go on the shelf (the end of the purchase's work)
        BookServiceRule.await(() -> activity.getString(R.string.newbookshelf_add_item_due_to_payment_suc)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(StorageUtils.getBooksDir(), "Winter Garden.ndl").exists());
        // Row 2 holds book 1006, which was not picked, so it stays unbought.
        assertTrue(!adapter(activity).getItem(2).isBought());
        assertEquals(2, purchases(userId));
        // 8 coins less the 7 that books 1004 and 1005 cost together leaves 1.
        assertEquals(1, service.service().store().find("wallets", "userId", userId).get("coins").getAsInt());
    }

    @Test
    public void buyingWithoutEnoughCoinsIsRefusedAndOffersARecharge() {
        // 2 coins fall short of book 1006's price, so the dialog offers a recharge instead of a
        // purchase.
        String userId = signInWithCoins("13800000072", 2);
        CombinationBookActivity activity = openBundle(new Intent().putExtra("title", "Set").putExtra("bcid", 501));
        pick(activity, "1006");
        ClickThrottle.reset();
        activity.findViewById(R.id.combination_buy).performClick();

        Button buy = buyButtonOfDialog();
        assertEquals(activity.getString(R.string.buy_recharge), buy.getText().toString());
        ClickThrottle.reset();
        buy.performClick();
        // Any started screen satisfies this check; the store must still show no purchase, and the
        // wallet must keep its 2 coins.
        assertNotNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertEquals(0, purchases(userId));
        assertEquals(2, service.service().store().find("wallets", "userId", userId).get("coins").getAsInt());
    }
}
