/*
 * Tests teenage mode's password pages, its reminder dialog and their effect on the signed-in
 * account kept in BookServiceRule's store. Each test signs in with its own phone number, and
 * account looks up that user's record so the tests can read the youngModel and teenagePassword
 * fields. enterPassword opens the password page through its start method, types the password and
 * taps confirm. The reminder tests first reload HomeConfig and wait for its observer, so the
 * remind interval is known before TeenageModeHelper.checkAndShow runs.
 */
package com.baidu.shucheng.ui.teenagemode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.baidu.netprotocol.UserLoginBean;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng.ui.main.MainActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.home.HomeConfig;
import com.baidu.shucheng91.util.ClickThrottle;
import com.google.gson.JsonObject;

import bookservice.BookServiceRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class TeenageModeTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * A plain activity that starts the pages under test, so their intents can be read from its
     * shadow.
     */
    private Activity caller;

    @Before
    public void setUp() {
        ClickThrottle.reset();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private JsonObject account(UserLoginBean login) {
        // Finds the account record whose userId matches the signed-in login.
        return service.service().store().find("accounts", "userId", login.getUserId());
    }

    /** Opens the password page as the status page does, and enters the password. */
    private TeenageModePasswordActivity enterPassword(String password) {
        // Starting through the caller and building from the captured intent gives the page the
        // extras a real start sends.
        TeenageModePasswordActivity.start(caller);
        Intent started = shadowOf(caller).getNextStartedActivity();
        TeenageModePasswordActivity page = Robolectric.buildActivity(TeenageModePasswordActivity.class, started)
                .setup().get();
        ((TextView) page.findViewById(R.id.password_view)).setText(password);
        // Cleared right before each confirm, so a test that calls enterPassword several times
        // reaches the page every time.
        ClickThrottle.reset();
        page.findViewById(R.id.btn_confirm).performClick();
        return page;
    }

    @Test
    public void passwordTurnsTheModeOnAndOff() {
        UserLoginBean login = SignIn.bySmsCode(service, "13800000002");
        TeenageModeSettingActivity.start(caller);
        TeenageModeSettingActivity status = Robolectric.buildActivity(TeenageModeSettingActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // With the mode off, the status page shows the off text, and its confirm button opens the
        // password page.
        assertEquals("Teenage mode is off", ((TextView) status.findViewById(R.id.tv_tip)).getText().toString());
        status.findViewById(R.id.btn_confirm).performClick();
        assertEquals(TeenageModePasswordActivity.class.getName(),
                shadowOf(status).getNextStartedActivity().getComponent().getClassName());

        TeenageModePasswordActivity page = enterPassword("2468");
        // The page finishes only after the password request has been answered, so the wait covers
        // the request.
        BookServiceRule.await(page::isFinishing);
        assertTrue(TeenageModeManager.getInstance().isTeenageModeOpen());
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // After turning the mode on, it is on locally, the app returns to MainActivity, and the
        // account's youngModel is 1.
        assertEquals(1, account(login).get("youngModel").getAsInt());

        // A different password while the mode is on is refused: a toast appears, the mode stays on
        // and the page stays open.
        TeenageModePasswordActivity close = enterPassword("1357");
        BookServiceRule.await(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(TeenageModeManager.getInstance().isTeenageModeOpen());
        assertFalse(close.isFinishing());

        // The first password, 2468, turns the mode off, and the account's youngModel goes back to
        // 0.
        close = enterPassword("2468");
        BookServiceRule.await(close::isFinishing);
        assertFalse(TeenageModeManager.getInstance().isTeenageModeOpen());
        assertEquals(0, account(login).get("youngModel").getAsInt());
    }

    /** The password page rebuilt (a rotation) keeps its one password step; none is added over it. */
    @Test
    public void passwordPageRebuiltKeepsOneStep() {
        SignIn.bySmsCode(service, "13800000004", true);
        TeenageModePasswordActivity.start(caller);
        ActivityController<TeenageModePasswordActivity> page = Robolectric.buildActivity(TeenageModePasswordActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup();
        // recreate rebuilds the activity as a rotation does; exactly one fragment must remain,
        // with no second one added on top.
        page.recreate();
        assertEquals(1, page.get().getSupportFragmentManager().getFragments().size());
        page.pause().stop().destroy();
    }

    @Test
    public void shortPasswordIsRefusedBeforeAnyRequest() {
        UserLoginBean login = SignIn.bySmsCode(service, "13800000001");
        // Two digits fail the page's own length check: the length toast shows, the page stays, and
        // the account never gets a teenagePassword field.
        TeenageModePasswordActivity page = enterPassword("12");
        assertEquals("请输入4位密码", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        assertFalse(account(login).has("teenagePassword"));
    }

    @Test
    public void reminderShowsOncePerInterval() {
        SignIn.bySmsCode(service, "13800000003");
        AtomicBoolean loaded = new AtomicBoolean();
        // The observer records HomeConfig's reload; waiting on it makes the remind interval, 3
        // days here, available before the check.
        HomeConfig.addObserver((observable, data) -> loaded.set(true));
        HomeConfig.reset();
        BookServiceRule.await(loaded::get);
        assertEquals(3, HomeConfig.getRemindDays());

        // The first check shows the reminder; after dismissing it and clearing ShadowDialog, a
        // second check within the same interval shows none.
        TeenageModeHelper.checkAndShow(caller);
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertNotNull(reminder);
        assertTrue(reminder.isShowing());
        reminder.dismiss();

        ShadowDialog.reset();
        TeenageModeHelper.checkAndShow(caller);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noReminderWithoutASignedInUser() {
        // Signed out, the check shows no dialog, even after the config has loaded.
        AccountManager.setLoggedIn(false);
        AtomicBoolean loaded = new AtomicBoolean();
        HomeConfig.addObserver((observable, data) -> loaded.set(true));
        HomeConfig.reset();
        BookServiceRule.await(loaded::get);

        TeenageModeHelper.checkAndShow(caller);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
