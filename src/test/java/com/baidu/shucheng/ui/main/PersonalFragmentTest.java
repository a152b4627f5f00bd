/*
 * Tests PersonalFragment by adding it to a bare BaseActivity, without the main screen. Each test
 * sets the sign-in state, opens the host and reads the fragment's views. It then clicks one entry
 * and checks which activity the click started. After each test the host is destroyed and the
 * reader signed out, so the next test starts as a guest.
 */
package com.baidu.shucheng.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.ClickThrottle;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The older "me" tab, hosted by a test (HomeFragment's tab is UserCenterFragment): a guest's
 * nickname line opens the login; a signed-in reader's name and coins show, and reading history opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private ActivityController<BaseActivity> host;

    @After
    public void closeScreen() {
        // The host field is set only by open(), so every test must call open() before this
        // teardown runs.
        host.pause().stop().destroy();
        // Sign-in state lives in AccountManager rather than in the activity, so it is cleared here
        // to keep it from leaking into later tests.
        AccountManager.setLoggedIn(false);
    }

    private BaseActivity open() {
        host = Robolectric.buildActivity(BaseActivity.class).setup();
        // commitNow adds the fragment at once rather than later on the main looper, so its views
        // can be found as soon as open() returns.
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, PersonalFragment.newInstance()).commitNow();
        return host.get();
    }

    /**
     * Reads a TextView by id from the whole activity; the id must belong to a TextView, or the
     * cast fails.
     */
    private static String text(BaseActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aGuestIsAskedToSignIn() {
        // The guest state is set before open(), because the fragment reads it when its views are
        // first filled.
        AccountManager.setLoggedIn(false);
        BaseActivity activity = open();
        assertEquals(activity.getString(R.string.no_login), text(activity, R.id.personal_nickname));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_coin_container).getVisibility());

        // The throttle is reset just before the click, so earlier clicks in the same process
        // cannot count against this one.
        ClickThrottle.reset();
        activity.findViewById(R.id.personal_nickname).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.baidu.shucheng.ui.account.LoginActivity", next.getComponent().getClassName());
    }

    @Test
    public void aReadersNameAndCoinsShowAndHistoryOpens() {
        // Signing in goes through the rule's book service with the given phone number; the
        // expected nickname below ends in that number's last four digits, 5205.
        SignIn.bySmsCode(service, "13700005205", true);
        BaseActivity activity = open();
        // The account is refreshed after the fragment exists, and the name is then awaited,
        // because the refreshed data reaches the view asynchronously.
        AccountManager.getInstance().refresh(true);
        BookServiceRule.await(() -> "Reader 5205".equals(text(activity, R.id.personal_nickname)));
        // Running the main looper's queued tasks lets the coin row's update land before its
        // visibility is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_coin_container).getVisibility());
        assertEquals("0", text(activity, R.id.personal_coin));

        ClickThrottle.reset();
        activity.findViewById(R.id.personal_read_progress).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.baidu.shucheng91.favorite.FavoritesActivity", next.getComponent().getClassName());
    }
}
