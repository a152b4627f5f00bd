/*
 * Drives CartoonActivity under Robolectric against the fake book service from BookServiceRule,
 * opening a chapter through intent extras and then waiting on the reader's views as service calls
 * finish. Each test goes through open, which stores the controller so close can run the activity
 * down afterwards. The purchase test also signs in and captures the purchase pop-up, so close
 * dismisses that pop-up and logs out so the state does not carry into the next test. Row counts
 * are written as sums, such as 1 + 3 + 1 for five rows.
 */
package com.baidu.shucheng91.bookread.cartoon;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng91.R;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CartoonActivityTest {

    /**
     * Supplies the fake service and the store the purchase test writes a wallet into; await keeps
     * checking a condition until it holds.
     */
    @Rule
    public BookServiceRule service = new BookServiceRule();

    private ActivityController<CartoonActivity> controller;
    /**
     * Set only by the purchase test, from inside its await lambda, so close can dismiss it.
     */
    private PopupWindow popup;

    /**
     * The pop-up is dismissed before the activity is destroyed; the logout goes through a static
     * call, so it resets shared state left by the sign-in.
     */
    @After
    public void close() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        controller.pause().stop().destroy();
        AccountManager.setLoggedIn(false);
    }

    /**
     * setup runs create, start and resume, and visible attaches the window, so clicks and layout
     * work on real views.
     */
    private CartoonActivity open(String bookId, String bookName, String chapterId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CartoonActivity.class)
                .putExtra("bookId", bookId)
                .putExtra("bookName", bookName)
                .putExtra("chapterId", chapterId);
        controller = Robolectric.buildActivity(CartoonActivity.class, intent).setup().visible();
        return controller.get();
    }

    /**
     * Returns the adapter's item count for the chapter list; it is 0 until content arrives or
     * while a chapter is not bought.
     */
    private static int rows(CartoonActivity activity) {
        RecyclerView pages = activity.findViewById(R.id.cartoon_chapter_view);
        return pages.getAdapter().getItemCount();
    }

    @Test
    public void aChapterShowsItsPagesAndTheButtonOpensTheNext() {
        CartoonActivity activity = open("2001", "Paper Kites", "k1");
        // Chapter k1 gives five rows, and the activity must also have registered itself as the
        // static instance.
        BookServiceRule.await(() -> rows(activity) == 1 + 3 + 1);
        assertEquals(activity, CartoonActivity.instance);

        RecyclerView pages = activity.findViewById(R.id.cartoon_chapter_view);
        // Position 4 is the last of the five rows; the explicit 1080x1920 measure and layout bind
        // that row to a child view, so findViewById can reach the next-chapter button.
        pages.scrollToPosition(4);
        pages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 1080, 1920);
        pages.findViewById(R.id.cartoon_next_button).performClick();

        TextView mark = activity.findViewById(R.id.cartoon_water_mark);
        // The following chapter has four rows in total, and its title appears in the watermark.
        BookServiceRule.await(() -> rows(activity) == 1 + 2 + 1
                && "Chapter 2: Wind Over the Roofs".contentEquals(mark.getText()));
    }

    @Test
    public void aChapterTakenOffTheShelfShowsItIsNotAvailable() {
        // Chapter k3 leads to the state view showing the unavailable message instead of pages.
        CartoonActivity activity = open("2001", "Paper Kites", "k3");
        TextView state = activity.findViewById(R.id.cartoon_state);
        BookServiceRule.await(() -> state.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.cartoon_chapter_unavailable), state.getText().toString());
    }

    /** Comic 2005: l3 costs 4 coins; the user (the test's own, 20 coins) buys the whole book (12) in the pop-up. */
    @Test
    public void aPricedChapterShowsItsPriceUntilItIsBoughtThenItsPages() {
        // The wallet is tied to the signed-in user by reading that user's id from the store; it
        // starts with 20 coins.
        SignIn.bySmsCode(service, "13900013131", true);
        Store store = service.service().store();
        JsonObject wallet = new JsonObject();
        wallet.addProperty("userId", store.find("users", "phone", "13900013131").get("id").getAsString());
        wallet.addProperty("coins", 20);
        store.add("wallets", wallet);

        CartoonActivity activity = open("2005", "Lantern Street", "l3");
        TextView state = activity.findViewById(R.id.cartoon_state);
        View buy = activity.findViewById(R.id.cartoon_buy);
        // Before buying, the buy button is visible, the state text shows the price of 4, and the
        // list has no rows.
        BookServiceRule.await(() -> buy.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.cartoon_chapter_not_bought, 4), state.getText().toString());
        assertEquals(0, rows(activity));

        // Resetting the throttle before each programmatic click lets clicks made in quick
        // succession register.
        ClickThrottle.reset();
        buy.performClick();
        // The assignment inside the lambda records the newest pop-up; the wait also needs the
        // activity to have stopped waiting before panels are read.
        BookServiceRule.await(() -> (popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && popup.isShowing() && !activity.isWaiting());
        // the pop-up's first panel: free chapters, whole book, chapters from here
        ViewGroup panels = popup.getContentView().findViewById(R.id.download_popup_panels);
        // Takes the second child of the first visible ViewGroup panel; if no panel matches,
        // wholeBook stays null and the click below throws.
        View wholeBook = null;
        for (int i = 0; i < panels.getChildCount() && wholeBook == null; i++) {
            if (panels.getChildAt(i).getVisibility() == View.VISIBLE && panels.getChildAt(i) instanceof ViewGroup) {
                wholeBook = ((ViewGroup) panels.getChildAt(i)).getChildAt(1);
            }
        }
        ClickThrottle.reset();
        wholeBook.performClick();
        ClickThrottle.reset();
        // The action button confirms the selected whole-book purchase.
        popup.getContentView().findViewById(R.id.download_popup_action).performClick();

        BookServiceRule.await(() -> rows(activity) == 1 + 1 + 1 && state.getVisibility() == View.GONE);
        assertEquals(View.GONE, buy.getVisibility());
        // 20 coins minus the whole-book price of 12 leaves 8.
        assertEquals(8, wallet.get("coins").getAsInt());
    }
}
