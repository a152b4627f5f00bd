/*
 * Drives the profile screen MyInfoActivity as the settings screen opens it, for readers signed in
 * through SignIn or a QQ login against the book service. The tests rename the reader, refuse a
 * blank nickname, reach phone binding for a QQ account without a phone, and unlink a WeChat
 * account. Two more tests leave a bind page after submitting while the test holds the store's
 * lock. Screens built through screens.track are closed together in close(); the pages a test
 * destroys itself are not tracked. openProfile keeps the profile controller in a field, which lets
 * the rename test read the profile after the nick page closes.
 */
package com.baidu.shucheng.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.netprotocol.UserLoginBean;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.setting.Setting;
import com.baidu.shucheng91.util.ClickThrottle;
import com.baidu.shucheng91.util.OpenedScreens;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import bookservice.BookServiceRule;
import bookservice.Store;
import bookservice.areas.Account;

@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private final OpenedScreens screens = new OpenedScreens();

    /**
     * Set by openProfile, so that a test can return to the profile after a page opened from it has
     * finished.
     */
    private ActivityController<MyInfoActivity> profile;

    /** The sign-in form's receiver would hear a later test's sign-in. */
    @After
    public void close() {
        screens.closeAll();
    }

    /** The signed-in reader's profile, as the settings screen's account row opens it. */
    private MyInfoActivity openProfile() {
        // The profile is built from the intent the settings row started, not from a fresh one.
        Setting settings = screens.track(Robolectric.buildActivity(Setting.class)).setup().get();
        ClickThrottle.reset();
        settings.findViewById(R.id.feed_back).performClick();
        profile = screens.track(Robolectric.buildActivity(MyInfoActivity.class,
                Shadows.shadowOf(settings).getNextStartedActivity())).setup();
        return profile.get();
    }

    private UpdateNickActivity openNickPage() {
        // a reader of its own (joins with a new phone): the rename stays out of other tests' users
        SignIn.bySmsCode(service, "13900000077", true);
        MyInfoActivity activity = openProfile();
        TextView nick = activity.findViewById(R.id.nick_name_text);
        // The nickname fills in only once the profile has loaded from the service, so the test
        // waits for any text before it reads the phone row.
        BookServiceRule.await(() -> nick.getText().length() > 0);
        // The phone is shown masked, keeping the first three and last four digits: 13900000077
        // becomes 139****0077.
        assertEquals("139****0077", ((TextView) activity.findViewById(R.id.phone_text)).getText().toString());

        ClickThrottle.reset();
        activity.findViewById(R.id.name_layout).performClick();
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        // The nick page is built from the intent the name row started, and it is tracked so
        // close() shuts it.
        return screens.track(Robolectric.buildActivity(UpdateNickActivity.class, started)).setup().get();
    }

    @Test
    public void profileRenamesTheReader() {
        UpdateNickActivity page = openNickPage();
        ((EditText) page.findViewById(R.id.nick_input)).setText("Lamp Lighter");
        page.findViewById(R.id.nick_save).performClick();
        // Waits until the page finishes after the save.
        BookServiceRule.await(page::isFinishing);

        TextView nick = profile.get().findViewById(R.id.nick_name_text);
        // The profile, still open underneath, has to pick up the new name; contentEquals compares
        // the CharSequence directly.
        BookServiceRule.await(() -> "Lamp Lighter".contentEquals(nick.getText()));
    }

    @Test
    public void emptyNicknameIsRefused() {
        UpdateNickActivity page = openNickPage();
        ((EditText) page.findViewById(R.id.nick_input)).setText("  ");
        // A name of two spaces is submitted, and the toast below expects it to be refused as
        // empty.
        page.findViewById(R.id.nick_save).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(page.getString(R.string.nick_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
    }

    @Test
    public void readerSignedInWithQqReachesThePhoneBindingFromTheProfile() throws Exception {
        // the QQ app (not on the machine) signs the reader in: a new account without a phone
        com.tencent.tauth.Tencent.setQQInstalled(true);
        // Sets the token and open id that the next QQ login hands back.
        com.tencent.tauth.Tencent.setNextLoginResult(new org.json.JSONObject()
                .put("access_token", "qq-token-46").put("openid", "qq-open-46"));
        // The finally block turns the QQ-installed switch off even when the wait fails, so later
        // tests see QQ absent.
        try {
            LoginActivity login = screens.track(Robolectric.buildActivity(LoginActivity.class)).setup().get();
            ClickThrottle.reset();
            login.findViewById(R.id.login_qq).performClick();
            // Waits for the QQ reader's own profile, recognised by the nickname "Reader qq",
            // rather than for any signed-in user.
            BookServiceRule.await(() -> AccountManager.getInstance().getUserInfo() != null
                    && "Reader qq".equals(AccountManager.getInstance().getUserInfo().getNickName()));
        } finally {
            com.tencent.tauth.Tencent.setQQInstalled(false);
        }
        MyInfoActivity activity = openProfile();
        TextView phone = activity.findViewById(R.id.phone_text);
        // The QQ account has no phone, so the phone row reads as not bound.
        BookServiceRule.await(() -> activity.getString(R.string.account_no_binded).contentEquals(phone.getText()));
        ClickThrottle.reset();
        activity.findViewById(R.id.phone_layout).performClick();
        assertEquals(BindPhoneActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linkedWeChatAccountIsUnlinked() {
        UserLoginBean login = SignIn.bySmsCode(service, "13900000078", true);
        // Finds the signed-in user's account row, or adds one if none exists, and marks it linked
        // to WeChat directly in the store.
        JsonObject account = service.service().store().find("accounts", "userId", login.getUserId());
        if (account == null) {
            account = new JsonObject();
            account.addProperty("userId", login.getUserId());
            account = service.service().store().add("accounts", account);
        }
        // The row is changed in place, and the final assertion reads this same object.
        account.addProperty("weixin", "wx-78");
        MyInfoActivity activity = openProfile();
        TextView weixin = activity.findViewById(R.id.weixin_text);
        // Waits for both the WeChat row and the phone row, so the profile has fully loaded before
        // the tap.
        BookServiceRule.await(() -> activity.getString(R.string.account_binded).contentEquals(weixin.getText())
                && ((TextView) activity.findViewById(R.id.phone_text)).getText().length() > 0);

        ClickThrottle.reset();
        // The tap opens a confirm dialog, and the next line presses its positive button to go
        // ahead.
        activity.findViewById(R.id.weixin_layout).performClick();
        ((AlertDialogBuilder) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BookServiceRule.await(() -> activity.getString(R.string.account_no_binded).contentEquals(weixin.getText()));

        assertFalse(account.has("weixin"));
    }

    @Test
    public void leavingTheRebindPageBeforeTheCodeIsCheckedKeepsTheAppRunning() {
        SignIn.bySmsCode(service, "13900000173", true);
        MyInfoActivity activity = openProfile();
        TextView phone = activity.findViewById(R.id.phone_text);
        BookServiceRule.await(() -> phone.getText().length() > 0);
        ClickThrottle.reset();
        activity.findViewById(R.id.phone_layout).performClick();
        // Not tracked by screens: the test destroys this page itself below.
        ActivityController<BindPhoneActivity> rebind = Robolectric.buildActivity(BindPhoneActivity.class,
                Shadows.shadowOf(activity).getNextStartedActivity()).setup();
        BindPhoneActivity page = rebind.get();
        Store store = service.service().store();
        int sent = store.where("sms_codes", "phone", "13900000173").size();
        ClickThrottle.reset();
        page.findViewById(R.id.bind_send_code).performClick();
        // Waits for exactly one new code, so lastCode reads the code this tap sent.
        BookServiceRule.await(() -> store.where("sms_codes", "phone", "13900000173").size() == sent + 1);
        ((EditText) page.findViewById(R.id.bind_sms_code)).setText(Account.lastCode(store, "13900000173"));

        // the service answers only after the reader has left the page
        synchronized (store) {
            // The click and the page's destruction both happen while the test holds the store's
            // lock.
            ClickThrottle.reset();
            page.findViewById(R.id.bind_submit).performClick();
            rebind.pause().stop().destroy();
        }
        // Waits until no thread named "net-request" is running, so the late answer has been
        // handled.
        BookServiceRule.await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> "net-request".equals(t.getName()) && t.getState() == Thread.State.RUNNABLE));
        // Runs whatever that answer posted to the main thread before the profile is checked.
        ShadowLooper.idleMainLooper();
        // The profile underneath is still open after the answer reached a page that no longer
        // exists.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void leavingTheNewPhoneBindingBeforeItIsCheckedStillRefreshesTheProfile() {
        SignIn.bySmsCode(service, "13900000174", true);
        MyInfoActivity activity = openProfile();
        TextView phone = activity.findViewById(R.id.phone_text);
        BookServiceRule.await(() -> "139****0174".contentEquals(phone.getText()));
        ClickThrottle.reset();
        activity.findViewById(R.id.phone_layout).performClick();
        ActivityController<BindPhoneActivity> rebind = screens.track(Robolectric.buildActivity(BindPhoneActivity.class,
                Shadows.shadowOf(activity).getNextStartedActivity())).setup();
        BindPhoneActivity page = rebind.get();
        Store store = service.service().store();
        int sent = store.where("sms_codes", "phone", "13900000174").size();
        ClickThrottle.reset();
        page.findViewById(R.id.bind_send_code).performClick();
        BookServiceRule.await(() -> store.where("sms_codes", "phone", "13900000174").size() == sent + 1);
        ((EditText) page.findViewById(R.id.bind_sms_code)).setText(Account.lastCode(store, "13900000174"));
        ClickThrottle.reset();
        page.findViewById(R.id.bind_submit).performClick();
        // A code accepted for the old number starts a second bind page for the new number.
        BookServiceRule.await(() -> Shadows.shadowOf(page).peekNextStartedActivity() != null);

        // the page for the new number
        ActivityController<BindPhoneActivity> bind = Robolectric.buildActivity(BindPhoneActivity.class,
                Shadows.shadowOf(page).getNextStartedActivity()).setup();
        BindPhoneActivity next = bind.get();
        ((EditText) next.findViewById(R.id.bind_phone_number)).setText("13900000175");
        ClickThrottle.reset();
        next.findViewById(R.id.bind_send_code).performClick();
        // No count was taken for the new number, so the test waits only for a code to exist.
        BookServiceRule.await(() -> Account.lastCode(store, "13900000175") != null);
        ((EditText) next.findViewById(R.id.bind_sms_code)).setText(Account.lastCode(store, "13900000175"));
        // the service answers only after the reader has left the page
        synchronized (store) {
            ClickThrottle.reset();
            next.findViewById(R.id.bind_submit).performClick();
            // bind is destroyed here and never tracked, while rebind, which is tracked, is left
            // for close().
            bind.pause().stop().destroy();
        }
        // The profile shows the new number masked (13900000175 becomes 139****0175) even though
        // the page that submitted it is gone.
        BookServiceRule.await(() -> "139****0175".contentEquals(phone.getText()));
    }
}
