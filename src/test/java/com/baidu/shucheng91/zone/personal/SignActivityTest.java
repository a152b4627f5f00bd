/*
 * Drives the sign-in page under Robolectric against the book service of BookServiceRule. Most
 * tests sign a user in by SMS code with a number of their own, open the page as a user would
 * through openFromMeTab, deal with the sign result dialog, then tap an entry and check both the
 * screen and the rows stored for that user, read through rowsOfUser. Dialogs are looked up by a
 * view they contain, since several may have been shown by then. closeAndSignOut closes every
 * screen kept in screens and then resets the shared static state a test may have set: the test
 * day, the reward video fill and the login.
 */
package com.baidu.shucheng91.zone.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.shucheng.ad.video.RewardVideoAdLoader;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng.ui.main.HomeFragment;
import com.baidu.shucheng.ui.main.MainActivity;
import com.baidu.shucheng.ui.main.UserCenterFragment;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.ClickThrottle;
import com.baidu.shucheng91.util.OpenedScreens;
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

import java.time.LocalDate;
import java.util.List;

import app.welfare.sign.ShadowGifViewUtils;
import bookservice.BookServiceRule;
import bookservice.areas.WelfareSign;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGifViewUtils.class, instrumentedPackages = "pl.droidsonroids.gif")
public class SignActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Keeps every controller a test builds, main screen and sign page alike, so closeAndSignOut
     * can close them all.
     */
    private final OpenedScreens screens = new OpenedScreens();

    @After
    public void closeAndSignOut() {
        screens.closeAll();
        // These are static, so any value left set would carry into the next test in the same
        // process.
        WelfareSign.testDay = null;
        RewardVideoAdLoader.setFill(false);
        AccountManager.setLoggedIn(false);
    }

    /** The "me" tab's sign entry asks for the sign-in page; the page is built from that intent. */
    private SignActivity openFromMeTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        screens.track(main);
        HomeFragment home = (HomeFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.home_fragment);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) home.getViewPager().getAdapter();
        // The me tab is the adapter's last page.
        int me = adapter.getCount() - 1;
        home.getViewPager().setCurrentItem(me, false);
        UserCenterFragment ucenter = (UserCenterFragment) adapter.getItem(me);
        // Switching pages does not create the fragment's view at once; waits until it exists and
        // the main screen has stopped waiting.
        BookServiceRule.await(() -> ucenter.getView() != null && !main.get().isWaiting());
        ClickThrottle.reset();
        ucenter.getView().findViewById(R.id.ucenter_sign_button).performClick();
        Intent intent = null;
        // Drains every intent the main screen started and keeps the last one aimed at
        // SignActivity, as other screens may have been started on the way.
        for (Intent next = shadowOf(main.get()).getNextStartedActivity(); next != null;
                next = shadowOf(main.get()).getNextStartedActivity()) {
            if (next.getComponent() != null && SignActivity.class.getName().equals(next.getComponent().getClassName())) {
                intent = next;
            }
        }
        assertTrue(intent != null);
        // The me tab's entry passes 529 as the recommend type.
        assertEquals("529", intent.getStringExtra(SignActivity.RECOMMEND_TYPE));
        ActivityController<SignActivity> sign = Robolectric.buildActivity(SignActivity.class, intent).setup();
        screens.track(sign);
        return sign.get();
    }

    /** Waits for a showing dialog that holds this view (a waiting sign may have come and gone after it). */
    private static Dialog shownDialogWith(int id) {
        BookServiceRule.await(() -> dialogWith(id) != null);
        return dialogWith(id);
    }

    private static Dialog dialogWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only a dialog that is still showing counts, so one already dismissed that holds the
            // same view is skipped.
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private List<JsonObject> rowsOfUser(String table) {
        // Store rows of the given table whose userId equals the signed-in user's id.
        return service.service().store().where(table, "userId", AccountManager.getInstance().getUserInfo().getUserID());
    }

    @Test
    public void signInPageSignsTodayAndShowsTheWeek() {
        SignIn.bySmsCode(service, "13900015011", true);
        SignActivity activity = openFromMeTab();

        // Opening the page signs today and shows the result dialog.
        Dialog dialog = shownDialogWith(R.id.sign_dialog_count);
        assertEquals("Signed in: 5 gift coupons are yours", text(dialog.getWindow().getDecorView(), R.id.sign_dialog_count));
        assertEquals(1, rowsOfUser("welfare_signs").size());
        // The week strip has seven children, one per day.
        assertEquals(7, ((ViewGroup) activity.findViewById(R.id.sign_draw_list)).getChildCount());
        assertEquals("5", text(activity.getWindow().getDecorView(), R.id.sign_total_gift));

        // closing the result signs again: the page answers "signed before" and shows no second dialog
        dialog.findViewById(R.id.sign_dialog_close_text).performClick();
        BookServiceRule.await(() -> !activity.isWaiting() && !dialog.isShowing());
        // Still one row: signing again added no second day.
        assertEquals(1, rowsOfUser("welfare_signs").size());
    }

    @Test
    public void reachedSignTaskGivesItsGifts() {
        SignIn.bySmsCode(service, "13900015012", true);
        SignActivity activity = openFromMeTab();
        // The result dialog is closed first so the next dialog found is the one the tap opens.
        shownDialogWith(R.id.sign_dialog_count).dismiss();
        BookServiceRule.await(() -> !activity.isWaiting());

        // one signed day reaches the first task (goal 1)
        View taskIcon = activity.findViewById(R.id.sign_task_1).findViewById(R.id.sign_task_icon);
        ClickThrottle.reset();
        ((View) taskIcon.getParent()).performClick();
        Dialog gifts = shownDialogWith(R.id.gift_dialog_content);
        assertTrue(gifts instanceof GiftAssetsDialog);
        assertEquals(1, rowsOfUser("welfare_task_receipts").size());
        // The user's gift count reads 15 after today's sign and the task's gifts.
        assertEquals(15, rowsOfUser("welfare_assets").get(0).get("gift").getAsInt());

        // the coupons' button opens the user's coupon page and closes the gifts
        gifts.findViewById(R.id.gift_single_button).performClick();
        // The tap dismisses the gifts dialog as well as starting the coupon page.
        assertTrue(!gifts.isShowing());
        Intent coupons = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.baidu.shucheng.ui.common.CommWebViewActivity", coupons.getComponent().getClassName());
        assertTrue(coupons.getStringExtra("url").contains("/profile/coupons"));
    }

    @Test
    public void reachedRewardLevelDrawsItsPrizeOnceAndThePageShowsTheNextLevel() {
        SignIn.bySmsCode(service, "13900022003", true);
        SignActivity activity = openFromMeTab();
        shownDialogWith(R.id.sign_dialog_count).dismiss();
        BookServiceRule.await(() -> !activity.isWaiting());

        // today's sign reaches the first level (1 day): its prize is offered
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_next_draw).getVisibility());
        ClickThrottle.reset();
        activity.findViewById(R.id.sign_get_prize).performClick();
        // The draw dialog is found by its draw button.
        Dialog draw = shownDialogWith(R.id.prize_draw_button);
        View drawView = draw.getWindow().getDecorView();
        draw.findViewById(R.id.prize_draw_button).performClick();
        // The result text is filled only after the draw request returns, so the test waits for it.
        BookServiceRule.await(() -> "10 gold coins".equals(text(drawView, R.id.prize_draw_result)));
        assertEquals(1, rowsOfUser("welfare_prizes").size());
        // The button is disabled after one draw, so the level's prize cannot be drawn twice from
        // this dialog.
        assertTrue(!draw.findViewById(R.id.prize_draw_button).isEnabled());

        // closing it reloads the page: the drawn level is gone, the next one (3 days) shows its progress
        draw.findViewById(R.id.prize_draw_close).performClick();
        BookServiceRule.await(() -> !activity.isWaiting()
                && activity.findViewById(R.id.sign_current_draw).getVisibility() == View.VISIBLE);
        // One signed day out of the next level's three.
        assertEquals("1/3", text(activity.getWindow().getDecorView(), R.id.sign_level_text));
        assertEquals(View.GONE, activity.findViewById(R.id.sign_next_draw).getVisibility());
    }

    @Test
    public void missedDaysOfTheWeekAreMadeUpWithTheCatchUpSigns() {
        // on a Wednesday, a reader who joins today has missed Monday and Tuesday
        WelfareSign.testDay = LocalDate.of(2026, 12, 16);
        SignIn.bySmsCode(service, "13900022004", true);
        SignActivity activity = openFromMeTab();
        shownDialogWith(R.id.sign_dialog_count).dismiss();
        BookServiceRule.await(() -> !activity.isWaiting());
        TextView lost = activity.findViewById(R.id.sign_week_lost);
        assertEquals(View.VISIBLE, lost.getVisibility());

        ClickThrottle.reset();
        lost.performClick();
        Dialog replenish = shownDialogWith(R.id.replenish_sign_button);
        replenish.findViewById(R.id.replenish_sign_button).performClick();
        BookServiceRule.await(() -> !replenish.isShowing() && !activity.isWaiting()
                && activity.findViewById(R.id.sign_week_lost).getVisibility() == View.GONE);
        // Three rows: today's sign plus the two missed days.
        assertEquals(3, rowsOfUser("welfare_signs").size());
        // The replenish row records two catch-up signs used.
        assertEquals(2, rowsOfUser("welfare_replenish").get(0).get("used").getAsInt());
    }

    @Test
    public void watchedRewardVideoAddsTheSignedBonus() {
        SignIn.bySmsCode(service, "13900015013", true);
        // Makes the reward video load succeed for this test only; closeAndSignOut turns it off
        // again.
        RewardVideoAdLoader.setFill(true);
        SignActivity activity = openFromMeTab();
        Dialog dialog = shownDialogWith(R.id.sign_dialog_count);
        BookServiceRule.await(() -> !activity.isWaiting());

        ClickThrottle.reset();
        // The gift count rising from 5 to 10 shows that the bonus request was accepted.
        activity.findViewById(R.id.sign_video_entry).performClick();
        // the video plays to its end; the bonus request carries the signature the service checks
        BookServiceRule.await(() -> rowsOfUser("welfare_assets").get(0).get("gift").getAsInt() == 10
                && !activity.isWaiting());
        // The result dialog stays up, its text changed from the first-sign wording to the day's
        // total.
        assertTrue(dialog.isShowing());
        assertEquals("5 gift coupons today", text(dialog.getWindow().getDecorView(), R.id.sign_dialog_count));
    }

    @Test
    public void signedOutUserIsAskedToSignInFirst() {
        // Signed out, so the page's dialog offers a sign-in action instead of signing.
        AccountManager.setLoggedIn(false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        screens.track(main);
        // Started directly with the recommend type rather than through the me tab.
        SignActivity.start(main.get(), "529");
        Dialog dialog = shownDialogWith(R.id.sign_item_action);
        ClickThrottle.reset();
        dialog.findViewById(R.id.sign_item_action).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        // Skips other started screens until the login screen; next ends null if it was never
        // started.
        while (next != null && !"com.baidu.shucheng.ui.account.LoginActivity".equals(next.getComponent().getClassName())) {
            next = shadowOf(main.get()).getNextStartedActivity();
        }
        assertTrue(next != null);
    }
}
