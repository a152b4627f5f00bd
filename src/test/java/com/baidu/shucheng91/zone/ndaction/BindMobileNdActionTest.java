package com.baidu.shucheng91.zone.ndaction;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.baidu.shucheng.ui.account.BindPhoneActivity;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.account.SignIn;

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
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        NdActionDispatcher.dispatch(page, "ndaction:bindmobile()", "", null, null);
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        SignIn.bySmsCode(service, "13800000001");
        NdActionDispatcher.dispatch(page, "ndaction:bindmobile()", "", null, null);
        // one-key binding first where the home configuration allows it; the stand-in carrier has no
        // token, so the SMS bind page follows
        Intent[] started = new Intent[1];
        BookServiceRule.await(() -> (started[0] = Shadows.shadowOf(page).getNextStartedActivity()) != null);
        assertEquals(BindPhoneActivity.class.getName(), started[0].getComponent().getClassName());
    }
}
