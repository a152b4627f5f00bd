/*
 * Tests OneKeyLoginHelper.startOneKeyLogin, the carrier login, with JVerificationInterface told
 * which result code and phone to return next. The three cases are these: a signed-in reader binds
 * a phone no account holds, a phone that another account holds leads to SwitchAccountActivity with
 * that phone, and no prepared carrier result calls the fallback. Each test waits with
 * BookServiceRule.await on the store, on the next started intent or on the fallback flag, rather
 * than idling a fixed number of times.
 */
package com.baidu.shucheng.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.baidu.netprotocol.UserLoginBean;
import com.baidu.shucheng91.BaseActivity;

import bookservice.BookServiceRule;
import cn.jiguang.verifysdk.api.JVerificationInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginHelperTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    @Test
    public void carrierTokenBindsThePhone() {
        UserLoginBean login = SignIn.bySmsCode(service, "13900000007", true);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Sets the result code and phone the carrier SDK returns on its next login call.
        JVerificationInterface.setNextLoginResult(6000, "13900000008");
        // The flag records whether startOneKeyLogin called its fallback; here it must stay false.
        AtomicBoolean failed = new AtomicBoolean();
        OneKeyLoginHelper.startOneKeyLogin(activity, () -> failed.set(true));

        // the service binds the phone before it answers; the answer then reaches the screen and
        // takes the waiting sign down (left in flight, it would land in the next test)
        BookServiceRule.await(() -> "13900000008".equals(service.service().store()
                .find("users", "id", login.getUserId()).get("phone").getAsString()) && !activity.isWaiting());
        assertFalse(failed.get());
    }

    @Test
    public void phoneOfAnotherAccountOffersTheSwitch() {
        // The signed-in reader owns "13900000009", while the carrier reports a phone that another
        // account already holds.
        SignIn.bySmsCode(service, "13900000009", true);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        JVerificationInterface.setNextLoginResult(6000, "13800000001");
        OneKeyLoginHelper.startOneKeyLogin(activity, () -> { });

        // The wait only peeks, so the switch screen's intent is still there to be taken on the
        // next line.
        BookServiceRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SwitchAccountActivity.class.getName(), started.getComponent().getClassName());
        // The switch screen is told which phone was offered, through the "phone" extra.
        assertEquals("13800000001", started.getStringExtra("phone"));
    }

    @Test
    public void noCarrierLoginFallsBack() {
        // No setNextLoginResult call comes before this start, so the helper gets no carrier login
        // to use.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        AtomicBoolean failed = new AtomicBoolean();
        OneKeyLoginHelper.startOneKeyLogin(activity, () -> failed.set(true));

        // The fallback may be called later than the start call returns, so the test waits for the
        // flag instead of reading it at once.
        BookServiceRule.await(failed::get);
        assertTrue(failed.get());
    }
}
