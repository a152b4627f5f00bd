/*
 * Exercises a user's home page against the book service. A signed-in viewer opens a page through
 * HomeActivity.launchWithUid, and the tests check the profile fields, follow toggling, the
 * comments list, the link from one's own bio and the error and signed-out paths. open turns the
 * launch intent into a live activity and lays out its RecyclerView so that row views exist, while
 * tap moves the shadow clock and resets ClickThrottle before each click. Every opened screen is
 * tracked, closed and signed out of after the test.
 */
package com.baidu.shucheng.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng.ui.home.follow.FollowAndFansActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.OpenedScreens;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Collects the controllers that open creates so that closeAndSignOut can close them all.
     */
    private final OpenedScreens screens = new OpenedScreens();

    /** The pages leave the follow broadcasts they hear (later tests follow users too). */
    @After
    public void closeAndSignOut() {
        screens.closeAll();
        AccountManager.setLoggedIn(false);
    }

    /** A comment's avatar opens its writer's home page (launchWithUid). */
    private HomeActivity open(Activity caller, String uid) {
        // The shadow records the intent launchWithUid starts on caller, which is then built into a
        // real HomeActivity.
        HomeActivity.launchWithUid(caller, uid);
        Intent intent = Shadows.shadowOf(caller).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        screens.track(controller);
        HomeActivity home = controller.get();
        RecyclerView list = home.findViewById(R.id.user_home_list);
        // Returns once the page has loaded, either with rows or with the error page's retry
        // button, so opening an unknown user does not hang.
        BookServiceRule.await(() -> list.getAdapter().getItemCount() > 0 || home.findViewById(R.id.retry_button) != null);
        // A fixed 1080 by 4000 layout makes the RecyclerView create its row views, and idling the
        // looper runs work posted during layout.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        ShadowLooper.idleMainLooper();
        return home;
    }

    /**
     * Counts taps over all tests of the class, so each tap moves the clock further than the one
     * before.
     */
    private static int taps;

    /** A tap past the click gate (its clock is shared by all tests, while the test clock restarts). */
    private static void tap(android.view.View view) {
        // Steps grow with the count: the first tap advances 10 s, the second 20 s, the third 30 s.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10L * ++taps));
        com.baidu.shucheng91.util.ClickThrottle.reset();
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void anotherUsersPageShowsTheProfileAndTheFollowButtonFollowsAndUnfollows() {
        // The viewer signs in first; signed out, launchWithUid sends the viewer to login, as the
        // last test shows.
        SignIn.bySmsCode(service, "13800000001");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        HomeActivity home = open(caller, "u2");
        assertEquals("Night Owl", ((TextView) home.findViewById(R.id.user_home_nick)).getText().toString());
        Button follow = home.findViewById(R.id.user_home_follow);
        // u2 starts out mutually followed with two fans; unfollowing turns the button to the add
        // label and drops the fans to 1, and following again restores the mutual label.
        assertEquals(home.getString(R.string.follow_mutual), follow.getText().toString());
        TextView fans = home.findViewById(R.id.tvFans);
        assertEquals("2", fans.getText().toString());
        RecyclerView list = home.findViewById(R.id.user_home_list);
        // Lays out again on each check so rows loaded after open get bound; the first manage_box
        // found holds the first book's title.
        BookServiceRule.await(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 4000);
            TextView firstBook = home.findViewById(R.id.manage_box);
            return firstBook != null && "Salt and Iron".equals(firstBook.getText().toString());
        });

        tap(follow);
        BookServiceRule.await(() -> home.getString(R.string.follow_add).equals(follow.getText().toString()));
        assertEquals("1", ((TextView) home.findViewById(R.id.tvFans)).getText().toString());
        tap(follow);
        BookServiceRule.await(() -> home.getString(R.string.follow_mutual).equals(follow.getText().toString()));

        // Tapping the follow count opens the follow and fans lists for u2 on page 0.
        tap(home.findViewById(R.id.tvFollow));
        Intent lists = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(FollowAndFansActivity.class.getName(), lists.getComponent().getClassName());
        assertEquals("u2", lists.getStringExtra("uid"));
        assertEquals(0, lists.getIntExtra("page", -1));
    }

    @Test
    public void aUsersPageShowsTheirCommentsAfterTheCommentsCard() {
        SignIn.bySmsCode(service, "13800000001");
        HomeActivity home = open(Robolectric.buildActivity(Activity.class).setup().get(), "u2");
        RecyclerView list = home.findViewById(R.id.user_home_list);
        // other tests post comments as u2 too (the service keeps them for the run)
        BookServiceRule.await(() -> shownComments(list).contains("Slow start, worth it."));
    }

    /** The texts of the comments a home page's list shows, laid out. */
    public static List<String> shownComments(RecyclerView list) {
        // Lays out first so the list has children; only children holding a tv_content view are
        // collected, and other cards are skipped.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.tv_content);
            if (content != null) {
                shown.add(content.getText().toString());
            }
        }
        return shown;
    }

    @Test
    public void onesOwnPageOpensTheBioEditorFromTheBio() {
        SignIn.bySmsCode(service, "13800000003");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        HomeActivity home = open(caller, "u3");
        assertEquals("Page Turner", ((TextView) home.findViewById(R.id.user_home_nick)).getText().toString());
        // On one's own page the edit hint is shown, and tapping the bio starts
        // UpdateSignatureActivity.
        assertTrue(home.findViewById(R.id.user_home_edit_hint).isShown());
        tap(home.findViewById(R.id.tv_sign_words));
        Intent bio = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(UpdateSignatureActivity.class.getName(), bio.getComponent().getClassName());
    }

    @Test
    public void theProfileTellsMaleFromFemaleAndShowsTheReadingTimeInHoursAndMinutes() {
        SignIn.bySmsCode(service, "13800000003");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // u1 is male ("1"), u2 female ("2")
        HomeActivity male = open(caller, "u1");
        // The gender icon shows for both users; only its selected state differs, set for female
        // and clear for male.
        assertTrue(male.findViewById(R.id.gener_icon).isShown());
        assertFalse(male.findViewById(R.id.gener_icon).isSelected());
        // half an hour per book read: hours, then minutes
        String readTime = ((TextView) male.findViewById(R.id.tvReadTime)).getText().toString();
        // Only the format is checked: five books read would give 150 minutes, shown as 2h30min.
        assertTrue(readTime, readTime.matches("\\d+h\\d+min"));
        HomeActivity female = open(caller, "u2");
        assertTrue(female.findViewById(R.id.gener_icon).isShown());
        assertTrue(female.findViewById(R.id.gener_icon).isSelected());
    }

    @Test
    public void anUnknownUserShowsTheErrorPageAndASignedOutViewerIsSentToLogin() {
        SignIn.bySmsCode(service, "13800000001");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // u404 is unknown to the service, so the page ends on its retry button.
        HomeActivity home = open(caller, "u404");
        BookServiceRule.await(() -> home.findViewById(R.id.retry_button) != null && home.findViewById(R.id.retry_button).isShown());

        // Once signed out, the same launch starts LoginActivity instead of the home page.
        AccountManager.setLoggedIn(false);
        HomeActivity.launchWithUid(caller, "u2");
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(caller).getNextStartedActivity().getComponent().getClassName());
    }
}
