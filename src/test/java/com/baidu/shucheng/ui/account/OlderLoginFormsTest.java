/*
 * Drives the SMS-code form and the account-and-password form on a real LoginActivity, run under
 * Robolectric against the book service the rule provides. Each sign-in test first creates the user
 * through SignIn and then signs out, so the form has to sign in on its own. open() starts
 * LoginActivity from a plain caller activity, gives the form a fresh DataPullover, adds it over
 * the screen's content and returns the screen. type and tap drive the form's views, and
 * BookServiceRule.await waits for store rows, button state or the screen finishing. closeScreens
 * ends both activities and clears the logged-in flag, so the next test starts signed out.
 */
package com.baidu.shucheng.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.util.ClickThrottle;
import com.google.gson.JsonObject;

import bookservice.BookServiceRule;
import bookservice.Store;
import bookservice.areas.Account;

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

/**
 * The older login forms (SMS code, account and password), hosted by the login screen beside its
 * LoginFragment as they were; they sign in through the book service's account endpoints.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderLoginFormsTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Both controllers are kept as fields so closeScreens can take each one through pause, stop
     * and destroy after every test.
     */
    private ActivityController<Activity> caller;
    private ActivityController<LoginActivity> login;

    @After
    public void closeScreens() {
        // The login screen goes down first, then the caller it was started from.
        login.pause().stop().destroy();
        caller.pause().stop().destroy();
        // The logged-in flag is set through a static call, so without this reset a signed-in state
        // would carry into the next test.
        AccountManager.setLoggedIn(false);
    }

    /** The login screen with the form added after its LoginFragment; the form's answers have come. */
    private LoginActivity open(BaseFragmentLogin form) {
        // The caller exists only so LoginActivity.start has an activity to start from; the intent
        // it records is then replayed.
        caller = Robolectric.buildActivity(Activity.class).setup();
        LoginActivity.start(caller.get());
        // getNextStartedActivity takes the intent LoginActivity.start recorded, so the screen is
        // built with the same extras a real start would give it.
        Intent started = Shadows.shadowOf(caller.get()).getNextStartedActivity();
        login = Robolectric.buildActivity(LoginActivity.class, started).setup();
        // Runs the work that setup posted to the main looper before the form is added.
        ShadowLooper.idleMainLooper();
        // The request queue is set before commitNow, which runs the fragment's lifecycle
        // synchronously, so the form already has it when its views are made.
        form.setRequestQueue(new DataPullover());
        login.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, form).commitNow();
        return login.get();
    }

    /**
     * ClickThrottle is reset before every click, so a tap that comes soon after an earlier one
     * still reaches the view.
     */
    private static void tap(Activity activity, int id) {
        ClickThrottle.reset();
        activity.findViewById(id).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void theSmsFormSignsIn() {
        // join is true, so the phone gets a new account; the next line signs out again, leaving
        // only the account on the service.
        SignIn.bySmsCode(service, "13700005201", true);
        AccountManager.setLoggedIn(false);
        LoginActivity activity = open(new FragmentSmsLogin());
        Store store = service.service().store();
        // SignIn already stored its own code for this phone, so sent is at least 1, and the wait
        // below needs one more row than that.
        int sent = store.where("sms_codes", "phone", "13700005201").size();

        type(activity, R.id.phone_number, "13700005201");
        tap(activity, R.id.get_sms_verify_code);
        // A new code row alone is not enough: the wait also needs the send button disabled, so the
        // form has taken the answer before the code is typed.
        BookServiceRule.await(() -> store.where("sms_codes", "phone", "13700005201").size() > sent
                && !activity.findViewById(R.id.get_sms_verify_code).isEnabled());
        // Account.lastCode reads the newest code the store holds for the phone, which is the one
        // this form just asked for.
        type(activity, R.id.sms_verify_code, Account.lastCode(store, "13700005201"));
        tap(activity, R.id.login);

        // The screen finishing is the sign that the form's login answer arrived and was handled.
        BookServiceRule.await(() -> activity.isFinishing());
        assertTrue(AccountManager.isLoggedIn());
        // The success text is formatted with an empty platform name, as the form passes no
        // platform.
        assertEquals(activity.getString(R.string.login_success, ""), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyPhoneNumberGetsNoCode() {
        // No phone number is typed, so the field stays empty.
        LoginActivity activity = open(new FragmentSmsLogin());
        tap(activity, R.id.get_sms_verify_code);
        // Idling the looper lets the toast that the click posted be shown.
        ShadowLooper.idleMainLooper();

        assertEquals(activity.getString(R.string.phone_is_null), ShadowToast.getTextOfLatestToast());
        // The button still being enabled shows that no code request or countdown began.
        assertTrue(activity.findViewById(R.id.get_sms_verify_code).isEnabled());
    }

    @Test
    public void thePasswordFormSignsInAndAWrongPasswordIsRefused() {
        SignIn.bySmsCode(service, "13700005202", true);
        // The user's id is looked up by phone, and the account record is then found by that id.
        String userId = service.service().store().find("users", "phone", "13700005202").get("id").getAsString();
        JsonObject account = service.service().store().find("accounts", "userId", userId);
        // The password is written onto the account record the store returned, so the service will
        // accept "formtest1" for this phone.
        account.addProperty("password", "formtest1");
        AccountManager.setLoggedIn(false);
        LoginActivity activity = open(new FragmentAccountLogin());
        // the password form's mode (the login screen starts in SMS mode)
        LoginFragment.currentMode = "login";

        // "accout" is the form's own id for the account field.
        type(activity, R.id.accout, "13700005202");
        type(activity, R.id.password, "formtest2");
        tap(activity, R.id.login);
        String refused = activity.getString(R.string.account_or_password_incorrect);
        // Waiting until the waiting sign is down as well as for the refusal toast keeps the second
        // tap from landing while the first request is still in flight.
        BookServiceRule.await(() -> !activity.isWaiting() && refused.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AccountManager.isLoggedIn());

        // The same screen is reused: only the password is retyped, and this time it matches the
        // stored one.
        type(activity, R.id.password, "formtest1");
        tap(activity, R.id.login);
        BookServiceRule.await(() -> activity.isFinishing());
        assertTrue(AccountManager.isLoggedIn());
    }
}
