/*
 * Exercises LoginActivity's phone-code, WeChat and empty-code paths against the book service.
 * open() starts the form the way callers do, through LoginActivity.start from a plain activity,
 * builds the form from the started intent and selects the agreement box. Every controller goes
 * into screens, so closeScreens can destroy them all and reset the signed-in flag and the
 * WeChat-installed switch. For WeChat the test builds WXEntryActivity from an answer carrying an
 * authorization code, then finds that code on an account row.
 */
package com.baidu.shucheng.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.ClickThrottle;
import com.baidu.shucheng91.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import bookservice.BookServiceRule;
import bookservice.areas.Account;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Every controller a test builds (caller, form and WeChat entry) is kept here so all of them
     * are destroyed after the test.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /** Closed screens lay out nothing more: a late answer then cannot reach the next test. */
    @After
    public void closeScreens() {
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop().destroy();
        }
        AccountManager.setLoggedIn(false);
        // Turns the WeChat-installed switch back off, so the next test sees WeChat absent unless
        // it sets the switch itself.
        WXAPIFactory.setWXAppInstalled(false);
    }

    /** The form ignores taps closer together than a second (earlier tests' taps are forgotten). */
    private static void tap(Activity activity, int id) {
        ClickThrottle.reset();
        activity.findViewById(id).performClick();
    }

    private LoginActivity open() {
        ActivityController<Activity> caller = Robolectric.buildActivity(Activity.class).setup();
        screens.add(caller);
        LoginActivity.start(caller.get());
        // start only records an intent on the caller, and the form is then built from that intent
        // so any extras set by start reach it.
        Intent started = Shadows.shadowOf(caller.get()).getNextStartedActivity();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, started).setup();
        screens.add(login);
        LoginActivity activity = login.get();
        // Runs work posted during start-up before the test touches the form.
        ShadowLooper.idleMainLooper();
        // setSelected changes the box's state directly, without a click and so without going
        // through the throttle.
        activity.findViewById(R.id.agree_check).setSelected(true);
        return activity;
    }

    @Test
    public void phoneAndSmsCodeSignIn() {
        LoginActivity activity = open();
        ((EditText) activity.findViewById(R.id.phone_input)).setText("13800000001");
        // Counted before the tap; the wait below looks for any growth past this number.
        int sent = service.service().store().where("sms_codes", "phone", "13800000001").size();
        tap(activity, R.id.tv_send_captcha);
        // the code is stored, and the form has taken the answer (its waiting sign is down)
        BookServiceRule.await(() -> service.service().store().where("sms_codes", "phone", "13800000001").size() > sent
                && !activity.isWaiting());
        // lastCode reads the newest code stored for the number, which is the one this tap just
        // sent.
        String code = Account.lastCode(service.service().store(), "13800000001");

        ((EditText) activity.findViewById(R.id.code_input)).setText(code);
        tap(activity, R.id.login_submit);
        // the screen closes and the signed-in reader's profile has come
        BookServiceRule.await(() -> activity.isFinishing() && AccountManager.getInstance().getUserInfo() != null);

        assertTrue(AccountManager.isLoggedIn());
    }

    @Test
    public void weChatSignIn() {
        WXAPIFactory.setWXAppInstalled(true); // the test's own call: WeChat is installed
        LoginActivity activity = open();
        tap(activity, R.id.login_weixin);
        // The tap hands WeChat a SendAuth request, which the test reads back as the last request
        // made.
        assertTrue(WXAPIFactory.getLastRequest() instanceof SendAuth.Req);
        // WeChat answers through the app's WeChat entry with the user's authorization code
        screens.add(Robolectric.buildActivity(WXEntryActivity.class, WXAPIFactory.answer(activity, 0, "wx-code-41")).setup());
        BookServiceRule.await(() -> activity.isFinishing() && AccountManager.getInstance().getUserInfo() != null);
        assertTrue(AccountManager.isLoggedIn());
        // Exactly one account row carries "wx-code-41" under "weixin", tying the sign-in to the
        // code WeChat returned.
        assertEquals(1, service.service().store().where("accounts", "weixin", "wx-code-41").size());
    }

    @Test
    public void emptyCodeIsRefused() {
        LoginActivity activity = open();
        ((EditText) activity.findViewById(R.id.phone_input)).setText("13800000001");

        // Submits with a phone but no code typed.
        tap(activity, R.id.login_submit);
        // Runs the posted work so that the refusal toast has been shown before it is read.
        ShadowLooper.idleMainLooper();

        assertEquals(activity.getString(R.string.sms_code_empty), ShadowToast.getTextOfLatestToast());
        // After the refusal the form stays open.
        assertFalse(activity.isFinishing());
    }
}
