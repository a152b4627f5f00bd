/*
 * Runs the follow-and-fans screen against BookServiceRule's service under Robolectric. open()
 * routes FollowAndFansActivity.start through a plain caller activity, so the intent that start()
 * builds is the one that launches the screen. Each test then polls with BookServiceRule.await
 * until the list shows the expected rows, because replies arrive after open() returns. Every
 * screen built is tracked in screens and closed after the test, and the sign-in state is reset
 * then too.
 */
package com.baidu.shucheng.ui.home.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng.ui.home.HomeActivity;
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

@RunWith(RobolectricTestRunner.class)
public class FollowAndFansActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Static, so the count carries over from one test to the next in the same run, and each tap's
     * clock step keeps growing.
     */
    private static int taps;

    private final OpenedScreens screens = new OpenedScreens();

    /** The pages leave the follow broadcasts they hear (later tests follow users too). */
    @After
    public void closeAndSignOut() {
        screens.closeAll();
        AccountManager.setLoggedIn(false);
    }

    /** The home page's fan or follow count opens the lists on that tab. */
    private FollowAndFansActivity open(String uid, int page) {
        // A throwaway caller; start() only needs a context to start from, and its shadow records
        // the intent instead of launching anything.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FollowAndFansActivity.start(home, uid, page);
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        // Building from the recorded intent keeps the uid and page extras that start() put in;
        // setup() runs create, start and resume.
        ActivityController<FollowAndFansActivity> controller = Robolectric.buildActivity(FollowAndFansActivity.class, intent).setup();
        screens.track(controller);
        FollowAndFansActivity lists = controller.get();
        // Runs the tasks posted to the main looper during setup before the test starts polling.
        ShadowLooper.idleMainLooper();
        return lists;
    }

    private static ListView shownList(Activity activity) {
        ListView found = null;
        // Loops over a one-element array, so the result is whatever findViewById returns for
        // R.id.a40, null included, which await's predicates test for.
        for (ListView list : new ListView[] {activity.findViewById(R.id.a40)}) {
            found = list;
        }
        return found;
    }

    private static View row(ListView list, String nick) {
        // Each call asks the adapter for a fresh view with no view to reuse, so a row found here
        // shows the adapter's current data; the first row whose text matches wins, and null means
        // no match yet.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (nick.equals(((TextView) row.findViewById(R.id.d_)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static void tap(View view) {
        // The step is 10 s times the new count, so 10 s, then 20 s, then 30 s. ClickThrottle is
        // reset before the click, and the looper is idled afterwards so the click's posted work
        // runs.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10L * ++taps));
        com.baidu.shucheng91.util.ClickThrottle.reset();
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void fansAreListedAndOneIsFollowedBackAndUnfollowedAgain() {
        SignIn.bySmsCode(service, "13800000001");
        FollowAndFansActivity lists = open("u1", 1);
        BookServiceRule.await(() -> {
            ListView list = shownList(lists);
            return list != null && row(list, "Page Turner") != null;
        });
        // The button must show the follow-add label before the first tap, which is the state the
        // round trip starts from.
        Button follow = row(shownList(lists), "Page Turner").findViewById(R.id.d7);
        assertEquals(lists.getString(R.string.follow_add), follow.getText().toString());

        tap(follow);
        // The row is looked up again inside each poll because row() builds a new view every call;
        // the button held from before the tap would not show the new label.
        BookServiceRule.await(() -> lists.getString(R.string.follow_mutual).equals(
                ((Button) row(shownList(lists), "Page Turner").findViewById(R.id.d7)).getText().toString()));
        // The second tap on the same button turns the mutual state back into the add label.
        tap(row(shownList(lists), "Page Turner").findViewById(R.id.d7));
        BookServiceRule.await(() -> lists.getString(R.string.follow_add).equals(
                ((Button) row(shownList(lists), "Page Turner").findViewById(R.id.d7)).getText().toString()));

        // A tap on R.id.ks in another fan's row must start HomeActivity for that fan's uid, u2,
        // read from the extra named "uid".
        tap(row(shownList(lists), "Night Owl").findViewById(R.id.ks));
        Intent profile = Shadows.shadowOf(lists).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u2", profile.getStringExtra("uid"));
    }

    @Test
    public void aUserWithoutFansShowsTheEmptyText() {
        // No sign-in here, since the @After method signs out; u3 is opened on page 1.
        FollowAndFansActivity lists = open("u3", 1);
        BookServiceRule.await(() -> lists.findViewById(R.id.xq) != null
                && lists.getString(R.string.kc).equals(((TextView) lists.findViewById(R.id.xq)).getText().toString())
                && lists.findViewById(R.id.xo).getVisibility() == View.VISIBLE);
        // Checked only after the await, so the adapter has already been given the service's
        // answer.
        assertTrue(shownList(lists).getAdapter().isEmpty());
    }
}
