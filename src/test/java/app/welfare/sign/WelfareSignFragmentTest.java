/*
 * Drives the welfare tab of the main activity under Robolectric against the book service started
 * by the rule. Each test signs a user in, or signs out, then opens the tab with openWelfareTab and
 * waits on the main looper with BookServiceRule.await until the page reflects the service's
 * answers. It then checks both the views and the rows the service stored for that user. The
 * controller field is kept so the @After method can tear down the activity and sign the account
 * out before the next test.
 */
package app.welfare.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.TextView;

import com.baidu.shucheng.ad.view.VideoRewardProgressView;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng.ui.main.HomeFragment;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import bookservice.BookServiceRule;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric shadows a class outside the Android SDK only when its package is instrumented, so
 * the GIF package is listed next to the shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGifViewUtils.class, instrumentedPackages = "pl.droidsonroids.gif")
public class WelfareSignFragmentTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Set by openWelfareTab. It stays null in a test that fails before that point, which is why
     * teardown checks it.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void closeAndSignOut() {
        if (controller != null) {
            // Pausing, stopping and destroying the activity lets a later test build a fresh
            // MainActivity. Signing out afterwards means no test inherits a logged-in account.
            controller.pause().stop().destroy();
        }
        AccountManager.setLoggedIn(false);
    }

    /** Starts the app and shows the welfare tab; waits until its page has been loaded. */
    private WelfareSignFragment openWelfareTab() {
        // an earlier test's gift box scan would throttle this one's
        ClickThrottle.reset();
        // setup() runs the activity through create, start and resume, so the home fragment and its
        // pager exist once it returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        HomeFragment home = (HomeFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.home_fragment);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) home.getViewPager().getAdapter();
        // Scans every page of the pager, so if more than one page is a WelfareSignFragment, the
        // last one wins. It stays -1 when there is none, which fails the assert below.
        int tab = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof WelfareSignFragment) {
                tab = i;
            }
        }
        assertTrue(tab >= 0);
        // Passing false switches the page at once, without a scroll animation.
        home.getViewPager().setCurrentItem(tab, false);
        WelfareSignFragment welfare = (WelfareSignFragment) adapter.getItem(tab);
        // Tells the fragment it is visible, as the pager would when the tab is shown, so it starts
        // loading its page.
        welfare.setUserVisibleHint(true);
        assertTrue(home.isWelfareShowing());
        return welfare;
    }

    /** Waits for a showing dialog that holds this view (a waiting sign may have come and gone after it). */
    private static Dialog shownDialogWith(int id) {
        // Waits until such a dialog is showing, then looks it up again to return it. This way a
        // dialog shown and dismissed earlier is never returned.
        BookServiceRule.await(() -> dialogWith(id) != null);
        return dialogWith(id);
    }

    private static Dialog dialogWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs keeps every dialog shown during the test, dismissed ones included,
            // so only dialogs still showing are matched.
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        // Throws if the view is missing or is not a TextView, which fails the test at that point.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String userId() {
        return AccountManager.getInstance().getUserInfo().getUserID();
    }

    private List<JsonObject> rowsOfUser(String table) {
        // Rows of the service's store whose userId equals the signed-in user's id.
        return service.service().store().where(table, "userId", userId());
    }

    @Test
    public void tabSignsInForTodayAndShowsTheWeekAndTheTasks() {
        SignIn.bySmsCode(service, "13900015001", true);
        WelfareSignFragment welfare = openWelfareTab();

        // today was not signed yet: the shown page signs and the result dialog tells the coupons
        Dialog dialog = shownDialogWith(R.id.welcome_welfare_content);
        assertEquals("Signed in: 5 gift coupons are yours", text(dialog.getWindow().getDecorView(), R.id.welcome_welfare_content));
        // Opening the tab stored exactly one sign row for this user.
        assertEquals(1, rowsOfUser("welfare_signs").size());

        // the page that follows the sign shows the coupons, the week and the reading task
        View root = welfare.getView();
        // The page updates after the sign answer arrives, so the test waits for the coupon label
        // instead of reading it at once.
        BookServiceRule.await(() -> "5".equals(text(root, R.id.gift_label)));
        assertEquals("Daily welfare", text(root, R.id.welfare_sign_title));
        // One child per day of the week.
        assertEquals(7, ((android.view.ViewGroup) root.findViewById(R.id.draw_list_ll)).getChildCount());
        assertEquals("Read every day", text(root, R.id.main_task_level_title));
        dialog.findViewById(R.id.iv_close).performClick();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void readingTaskLevelsShareTheRowWidth() {
        SignIn.bySmsCode(service, "13900015007", true);
        WelfareSignFragment welfare = openWelfareTab();
        shownDialogWith(R.id.welcome_welfare_content).dismiss();
        View root = welfare.getView();
        BookServiceRule.await(() -> "Read every day".equals(text(root, R.id.main_task_level_title)));
        // Lets the pending layout pass run, so the level row has its measured width.
        shadowOf(Looper.getMainLooper()).idle();
        // five levels a row, with a space before each and after the last
        android.view.ViewGroup levels = root.findViewById(R.id.main_task_levels);
        int space = com.baidu.shucheng91.util.Utils.dp(15);
        assertTrue(levels.getWidth() > 6 * space);
        // With five levels and six spaces, a 1000 px row and a 30 px space give (1000 - 180) / 5 =
        // 164 px per level, truncated to int as the code does.
        assertEquals((int) ((levels.getWidth() - 6f * space) / 5f), levels.getChildAt(0).getLayoutParams().width);
    }

    @Test
    public void reachedSignTaskRewardIsReceived() {
        SignIn.bySmsCode(service, "13900015002", true);
        WelfareSignFragment welfare = openWelfareTab();
        shownDialogWith(R.id.welcome_welfare_content).dismiss();
        View root = welfare.getView();
        View firstTask = root.findViewById(R.id.task1_v);
        // one signed day reaches the first sign task (goal 1): it waits to be received
        BookServiceRule.await(() -> firstTask.findViewById(R.id.task_count_1_t).getVisibility() == View.VISIBLE
                && !controller.get().isWaiting());

        // Clears the click throttle so this click is not dropped as coming too soon after an
        // earlier one.
        ClickThrottle.reset();
        firstTask.performClick();
        BookServiceRule.await(() -> "10 gift coupons received".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The 5 coupons from signing in plus the task's 10 give 15.
        BookServiceRule.await(() -> "15".equals(text(root, R.id.gift_label)));
        assertEquals(1, rowsOfUser("welfare_task_receipts").size());
        // Once the reward is received, the task's count badge is hidden.
        assertEquals(View.GONE, firstTask.findViewById(R.id.task_count_1_t).getVisibility());
    }

    @Test
    public void giftBoxCountsDownAndOpens() {
        SignIn.bySmsCode(service, "13900015003", true);
        WelfareSignFragment welfare = openWelfareTab();
        shownDialogWith(R.id.welcome_welfare_content).dismiss();
        View root = welfare.getView();
        VideoRewardProgressView box = root.findViewById(R.id.gift_box_progress);
        BookServiceRule.await(() -> root.findViewById(R.id.gift_box_layout).getVisibility() == View.VISIBLE && box.isCounting());

        // a tap while the box counts down only tells to wait
        ClickThrottle.reset();
        box.performClick();
        // Only a toast follows, so no reward dialog is expected yet.
        assertEquals(controller.get().getString(R.string.gift_box_counting), ShadowToast.getTextOfLatestToast());

        // the round's 30 seconds pass, on the service and on the ring
        JsonObject round = service.service().store().where("giftbox_rounds", "userId", userId()).get(0);
        // Moves the stored round start 30 seconds back, so the service sees the round as over.
        round.addProperty("start", round.get("start").getAsLong() - 30000);
        // Advances the main looper's clock by 31 seconds, so the ring's countdown also ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(!box.isCounting());

        ClickThrottle.reset();
        box.performClick();
        Dialog reward = shownDialogWith(R.id.gift_box_confirm);
        assertEquals("You got 20 gold coins and 5 gift coupons", text(reward.getWindow().getDecorView(), R.id.title));
        assertEquals("Get 20 coins", text(reward.getWindow().getDecorView(), R.id.gift_box_confirm));
        // The opened box put 20 coins into the user's assets row.
        assertEquals(20, rowsOfUser("welfare_assets").get(0).get("coin").getAsInt());
        reward.dismiss();
    }

    @Test
    public void guideShowsOnceWhenTheTabIsShownAgain() {
        SignIn.bySmsCode(service, "13900015004", true);
        WelfareSignFragment welfare = openWelfareTab();
        shownDialogWith(R.id.welcome_welfare_content).dismiss();
        View root = welfare.getView();
        BookServiceRule.await(() -> root.findViewById(R.id.gift_box_layout).getVisibility() == View.VISIBLE
                && ((VideoRewardProgressView) root.findViewById(R.id.gift_box_progress)).isCounting());

        // shown again (back from another tab) with its data and gift box: the guide comes over the start screen
        welfare.setUserVisibleHint(false);
        // Hiding and showing the fragment again stands for coming back from another tab.
        welfare.setUserVisibleHint(true);
        // The guide comes after a short delay, so 300 ms of looper time pass before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View guide = controller.get().findViewById(R.id.btn_guide_close);
        assertTrue(guide != null && guide.isShown());
        guide.performClick();
        assertTrue(!guide.isShown());
        // Closing the guide wrote to the "welfare_sign" preferences, which is what keeps it to a
        // single showing.
        assertTrue(!welfare.getActivity().getSharedPreferences("welfare_sign", 0).getAll().isEmpty());
    }

    @Test
    public void bannerOpensItsPage() {
        SignIn.bySmsCode(service, "13900015005", true);
        WelfareSignFragment welfare = openWelfareTab();
        shownDialogWith(R.id.welcome_welfare_content).dismiss();
        View root = welfare.getView();
        android.view.ViewGroup banners = root.findViewById(R.id.right_img_container_ll);
        BookServiceRule.await(() -> banners.getVisibility() == View.VISIBLE);
        ClickThrottle.reset();
        // Taps the second banner of the row.
        banners.getChildAt(1).performClick();
        android.content.Intent next = shadowOf(controller.get()).getNextStartedActivity();
        // Skips any other activity started on the way until the web page activity is found, or the
        // queue runs out.
        while (next != null && !next.getComponent().getClassName().endsWith("CommWebViewActivity")) {
            next = shadowOf(controller.get()).getNextStartedActivity();
        }
        assertTrue(next != null);
        // The URL is passed as the assert's message, so a failure shows which page was opened.
        assertTrue(next.getStringExtra("url"), next.getStringExtra("url").contains("/web/about"));
    }

    @Test
    public void signedGoldDayIsDrawnFromTheDrawList() {
        SignIn.bySmsCode(service, "13900015006", true);
        // the whole week is signed already: Tuesday (day 2) is a gold day that waits to be drawn
        java.time.LocalDate monday = java.time.LocalDate.now().with(
                java.time.temporal.TemporalAdjusters.previousOrSame(java.time.DayOfWeek.MONDAY));
        // Stores seven sign rows, Monday to Sunday of the current week, before the tab opens, so
        // the week is fully signed when it loads.
        for (int i = 0; i < 7; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("userId", userId());
            row.addProperty("day", monday.plusDays(i).toString());
            service.service().store().add("welfare_signs", row);
        }
        WelfareSignFragment welfare = openWelfareTab();
        android.view.ViewGroup days = welfare.getView().findViewById(R.id.draw_list_ll);
        BookServiceRule.await(() -> days.getChildCount() == 7 && !controller.get().isWaiting());
        // Child 1 is Tuesday, because the list starts at Monday.
        View tuesday = days.getChildAt(1);
        assertEquals(View.VISIBLE, tuesday.findViewById(R.id.draw_bnt_tv).getVisibility());

        ClickThrottle.reset();
        tuesday.performClick();
        BookServiceRule.await(() -> "10 gold coins drawn".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The list is rebuilt after the draw, so the test waits until it has seven days again and
        // Tuesday reads "Drawn".
        BookServiceRule.await(() -> days.getChildCount() == 7 && "Drawn".equals(text(days.getChildAt(1), R.id.day_count_tv)));
        // The draw put 10 coins into the user's assets row.
        assertEquals(10, rowsOfUser("welfare_assets").get(0).get("coin").getAsInt());
    }

    @Test
    public void signedOutTabAsksToSignIn() {
        // No account is signed in, so the tab shows its login prompt instead of the sign page.
        AccountManager.setLoggedIn(false);
        WelfareSignFragment welfare = openWelfareTab();
        View root = welfare.getView();
        BookServiceRule.await(() -> root.findViewById(R.id.login_tip_rl).getVisibility() == View.VISIBLE);
        assertEquals(controller.get().getString(R.string.welfare_login_tip), text(root, R.id.login_tip_log_in_tv));
        ClickThrottle.reset();
        root.findViewById(R.id.welfare_login_bnt).performClick();
        // The login button starts the login activity.
        assertEquals("com.baidu.shucheng.ui.account.LoginActivity",
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
