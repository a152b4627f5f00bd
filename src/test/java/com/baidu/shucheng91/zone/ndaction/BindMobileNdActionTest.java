/*
 * Checks the bindmobile link in two states. Signed out, it starts the login screen; signed in by
 * SMS code, it ends on the SMS bind page. The test first waits for the home configuration to
 * report one-key login enabled, so the signed-in dispatch takes that path before falling back.
 */
package com.baidu.shucheng91.zone.ndaction;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.BindPhoneActivity;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.home.HomeConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class BindMobileNdActionTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    @Test
    public void bindMobileLinkSignsInFirstThenOpensTheBindPage() {
        // the home configuration (one-key binding on) has come
        BookServiceRule.await(HomeConfig::isOneKeyLoginEnabled);
        AccountManager.setLoggedIn(false);
        // BaseActivity gives the dispatcher a live page to start screens from.
        Activity page = Robolectric.buildActivity(BaseActivity.class).setup().get();
        NdActionDispatcher.dispatch(page, "ndaction:bindmobile()", "", null, null);
        // Taking the login intent here leaves the later poll to see only the bind page.
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        SignIn.bySmsCode(service, "13800000001");
        NdActionDispatcher.dispatch(page, "ndaction:bindmobile()", "", null, null);
        // one-key binding first; the stand-in carrier gives no token, so the SMS bind page follows
        Intent[] started = new Intent[1];
        // The signed-in path finishes asynchronously, so the started intent is polled. The
        // one-element array carries it out of the lambda.
        BookServiceRule.await(() -> (started[0] = Shadows.shadowOf(page).getNextStartedActivity()) != null);
        assertEquals(BindPhoneActivity.class.getName(), started[0].getComponent().getClassName());
    }
}
