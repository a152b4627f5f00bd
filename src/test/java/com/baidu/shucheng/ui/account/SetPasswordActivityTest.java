/*
 * Checks SetPasswordActivity against the book service's stored account password. open starts the
 * screen the way callers do: SetPasswordActivity.start on a plain activity, then the recorded
 * intent is replayed into a set-up screen. The boolean is passed through unchanged: false is the
 * mode that saves a new password, and true is the mode that refuses a change while no old password
 * is typed. ClickThrottle is reset before each test, so the agree button's click is always
 * handled.
 */
package com.baidu.shucheng.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.baidu.netprotocol.UserLoginBean;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.ClickThrottle;

import bookservice.BookServiceRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetPasswordActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * reset is passed to SetPasswordActivity.start unchanged; only its effect on the two tests is
     * shown here.
     */
    private SetPasswordActivity open(boolean reset) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SetPasswordActivity.start(caller, reset);
        Intent started = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(SetPasswordActivity.class, started).setup().get();
    }

    @Before
    public void forgetEarlierTaps() {
        // Earlier tests in the same process may have clicked just before, and without this reset
        // the first click here could be held back.
        ClickThrottle.reset();
    }

    private static void type(SetPasswordActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void newPasswordIsSavedOnTheService() {
        // There is no join flag here, so this phone must already have an account on the service.
        UserLoginBean login = SignIn.bySmsCode(service, "13800000003");
        SetPasswordActivity activity = open(false);
        type(activity, R.id.password_edittext, "secret12");
        type(activity, R.id.confirm_password_edittext, "secret12");
        activity.findViewById(R.id.agree_button).performClick();

        // Finishing marks the end of the save request, and only then are the toast and the store
        // checked.
        BookServiceRule.await(activity::isFinishing);
        assertEquals("Password saved", ShadowToast.getTextOfLatestToast());
        // The account record for this user now holds exactly the typed password.
        assertEquals("secret12", service.service().store()
                .find("accounts", "userId", login.getUserId()).get("password").getAsString());
    }

    @Test
    public void changeWithoutTheOldPasswordIsRefused() {
        UserLoginBean login = SignIn.bySmsCode(service, "13800000001");
        // true opens the change mode, and no old password is typed.
        SetPasswordActivity activity = open(true);
        type(activity, R.id.password_edittext, "another1");
        type(activity, R.id.confirm_password_edittext, "another1");
        // The click is checked right away, with no await, so the refusal happens on the screen
        // before any request goes out.
        activity.findViewById(R.id.agree_button).performClick();

        // The toast is the screen's message for an empty old password.
        assertEquals("旧密码输入不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The stored password keeps the value it had, so nothing reached the service.
        assertEquals("reader01", service.service().store()
                .find("accounts", "userId", login.getUserId()).get("password").getAsString());
    }
}
