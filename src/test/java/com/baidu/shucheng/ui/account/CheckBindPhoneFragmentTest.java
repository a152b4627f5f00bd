/*
 * Hosts CheckBindPhoneFragment in a plain BaseActivity and walks it against the book service. A
 * signed-in reader sees the bound number locked in the phone field, asks for a code, types the
 * code the service stored and is sent to BindPhoneActivity carrying the help URL. The sms_codes
 * rows in the service store are counted before and after the code request to prove that one code
 * was sent. closeScreen destroys the host and marks the reader signed out for the next test.
 */
package com.baidu.shucheng.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.ClickThrottle;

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
import org.robolectric.shadows.ShadowToast;

/**
 * The older "bound phone" check: it shows the bound number, sends a code to it, and a right code
 * opens the bind page for a new number.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckBindPhoneFragmentTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private ActivityController<BaseActivity> host;

    @After
    public void closeScreen() {
        host.pause().stop().destroy();
        AccountManager.setLoggedIn(false);
    }

    /**
     * Resets the click throttle before each tap, so the two taps in the test are not ignored as
     * too close together.
     */
    private static void tap(FragmentActivity activity, int id) {
        ClickThrottle.reset();
        activity.findViewById(id).performClick();
    }

    @Test
    public void aCodeSentToTheBoundPhoneOpensTheBindPage() {
        // Signs the reader in with the same number the fragment is then given as the bound phone.
        SignIn.bySmsCode(service, "13700005203", true);
        // a BaseActivity host: the one-key sign-in tried first reports only to one
        host = Robolectric.buildActivity(BaseActivity.class).setup();
        FragmentActivity activity = host.get();
        CheckBindPhoneFragment check = CheckBindPhoneFragment.newInstance("13700005203", "/web/help");
        // commitNow attaches the fragment synchronously, so its views can be looked up right
        // after.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, check).commitNow();

        assertEquals(activity.getString(R.string.already_binded_phone_number),
                ((TextView) activity.findViewById(R.id.bind_title)).getText().toString());
        EditText phone = activity.findViewById(R.id.phone_number);
        assertEquals("13700005203", phone.getText().toString());
        // The bound number is shown but disabled: the code goes to the number already bound.
        assertFalse(phone.isEnabled());

        Store store = service.service().store();
        // Counted before the tap, so exactly one new code is expected afterwards.
        int sent = store.where("sms_codes", "phone", "13700005203").size();
        tap(activity, R.id.get_verify_code);
        String sentText = activity.getString(R.string.verify_code_sended);
        BookServiceRule.await(() -> sentText.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(sent + 1, store.where("sms_codes", "phone", "13700005203").size());

        ((EditText) activity.findViewById(R.id.verify_code)).setText(Account.lastCode(store, "13700005203"));
        tap(activity, R.id.sure_button);
        // the bind page opens at once, or (one-key sign-in switched on) after the carrier stand-in has no login
        BookServiceRule.await(() -> activity.isFinishing() && Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        // Pops the intent peeked at above; the URL given to newInstance has to travel on as the
        // "url" extra.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/web/help", next.getStringExtra("url"));
    }
}
