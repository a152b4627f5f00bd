/*
 * Drives the new-user gift flow that starts with MainActivity, against the book service. setUp
 * makes sure one known user exists, records the privacy consent and clears any session the gift
 * manager kept. Each test then starts the main screen, waits for the gift window and taps through
 * it. GiftStateStore's state reads 1 while the gifts are offered and 2 once they have been
 * received or refused as already claimed. tearDown dismisses windows, destroys screens, logs out
 * and rewrites this user's claim rows.
 */
package com.baidu.shucheng.ui.bookshelf.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.netprotocol.UserLoginBean;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.main.MainActivity;
import com.baidu.shucheng.util.ReadStateStore;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.util.ClickThrottle;
import com.google.gson.JsonObject;
import com.nd.android.pandareader.zone.sessionmanage.UserSession;

import org.junit.After;
import org.junit.Before;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import bookservice.BookServiceRule;
import bookservice.areas.Account;

/** The new-user gifts on the main screen's start, after the privacy consent. */
@RunWith(RobolectricTestRunner.class)
public class GiftDialogManagerTest {
    /**
     * USER and PHONE name one reader row that all tests share; setUp adds it only when the store
     * lacks it.
     */
    private static final String USER = "gift915";
    private static final String PHONE = "13800000915";

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws ReflectiveOperationException {
        AccountManager.setLoggedIn(false);
        forgetSession();
        // consent was given on an earlier start
        ReadStateStore.putInt("KEY_AGREE_PRIVACY_STATUS", 1);
        if (service.service().store().find("users", "id", USER) == null) {
            JsonObject user = new JsonObject();
            user.addProperty("id", USER);
            user.addProperty("name", "Gift Reader");
            user.addProperty("phone", PHONE);
            user.addProperty("coins", 0);
            user.addProperty("vip", false);
            service.service().store().add("users", user);
        }
    }

    /**
     * The manager keeps the session id that an earlier login left (UserSession's one pickup) for
     * its later requests: an earlier test's login must not sign this test's requests.
     */
    private static void forgetSession() throws ReflectiveOperationException {
        UserSession.clear();
        // Reaches the singleton through the nested InstanceHolder's INSTANCE field and nulls its
        // private sessionId by reflection; renaming either field makes setUp throw a
        // ReflectiveOperationException.
        Field instance = Class.forName(GiftDialogManager.class.getName() + "$InstanceHolder").getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        Field session = GiftDialogManager.class.getDeclaredField("sessionId");
        session.setAccessible(true);
        session.set(instance.get(null), null);
    }

    /**
     * Windows and screens close (a later sign-in would retry a window left showing); this test's gift claims are let
     * go, so that the device is new again.
     */
    @After
    public void tearDown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop().destroy();
        }
        AccountManager.setLoggedIn(false);
        // Claims are rewritten rather than deleted: with deviceid and userId both set to
        // "released", a lookup by USER finds none, so the first test's claim count starts from
        // zero.
        for (JsonObject claim : service.service().store().where("gift_claims", "userId", USER)) {
            claim.addProperty("deviceid", "released");
            claim.addProperty("userId", "released");
        }
    }

    private MainActivity start() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(main);
        return main.get();
    }

    /** The new-user window the start shows once the service has answered. */
    private static Dialog awaitNewUserWindow() {
        // All three checks must hold: a dialog exists, it has the single-gift button that marks
        // the new-user window, and it is showing.
        BookServiceRule.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_single_gift_action) != null
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void tap(Dialog dialog, int id) {
        ClickThrottle.reset();
        dialog.findViewById(id).performClick();
    }

    @Test
    public void theStartOffersTheGiftsWhichASignedOutReaderReceivesAfterSigningIn() {
        MainActivity main = start();
        Dialog window = awaitNewUserWindow();
        assertEquals("Gifts for new readers are waiting",
                ((TextView) window.findViewById(R.id.tv_single_gift_title)).getText().toString());
        // State 1: the gifts are offered but not yet received.
        assertEquals(1, GiftStateStore.getState());

        // signed out: the gift button leads to the sign-in screen, the window stays
        tap(window, R.id.btn_single_gift_action);
        Intent started = Shadows.shadowOf(main).getNextStartedActivity();
        // The tap may start other screens first, so recorded intents are drained until the login
        // screen's intent turns up; null means none did.
        while (started != null && !LoginActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = Shadows.shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(started);
        assertTrue(window.isShowing());

        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, started).setup();
        screens.add(login);
        LoginActivity form = login.get();
        // The agreement box is marked and the phone number typed before a code is requested.
        form.findViewById(R.id.agree_check).setSelected(true);
        ((EditText) form.findViewById(R.id.phone_input)).setText(PHONE);
        ClickThrottle.reset();
        form.findViewById(R.id.tv_send_captcha).performClick();
        // Waits until the service has issued a code for the phone and the form is no longer
        // waiting, then types that code in.
        BookServiceRule.await(() -> Account.lastCode(service.service().store(), PHONE) != null && !form.isWaiting());
        ((EditText) form.findViewById(R.id.code_input)).setText(Account.lastCode(service.service().store(), PHONE));
        ClickThrottle.reset();
        form.findViewById(R.id.login_submit).performClick();

        // signed in, the gifts are received: the book gift and the rest show together, the book
        // goes onto the shelf, and the new-user window is gone
        BookServiceRule.await(() -> form.isFinishing() && AccountManager.getInstance().getUserInfo() != null
                && GiftStateStore.getState() == 2
                && ShadowDialog.getLatestDialog() != window && ShadowDialog.getLatestDialog().isShowing()
                && BookShelfDao.getLocalPath("1001") != null);
        Dialog gifts = ShadowDialog.getLatestDialog();
        assertEquals("The Lantern Road", ((TextView) gifts.findViewById(R.id.tv_dialog_gift_content)).getText().toString());
        assertFalse(window.isShowing());
        // Exactly one claim row is recorded for the user.
        assertEquals(1, service.service().store().where("gift_claims", "userId", USER).size());
    }

    @Test
    public void aClosedGiftWindowLeavesTheShelfsGiftButtonWhichOffersTheGiftsAgain() {
        MainActivity main = start();
        Dialog window = awaitNewUserWindow();
        tap(window, R.id.iv_dialog_common_close);
        // Runs pending main-looper work, so the window's dismissal and the shelf's gift button
        // have taken effect before they are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(window.isShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_bookshelf_gift).getVisibility());

        // the next start shows the button again
        screens.remove(0).pause().stop().destroy();
        main = start();
        ShadowLooper.idleMainLooper();
        View button = main.findViewById(R.id.iv_bookshelf_gift);
        assertEquals(View.VISIBLE, button.getVisibility());

        ClickThrottle.reset();
        button.performClick();
        // Tapping the shelf button hides it and opens a fresh gift window, not the one closed
        // earlier.
        assertEquals(View.GONE, button.getVisibility());
        BookServiceRule.await(() -> ShadowDialog.getLatestDialog() != window && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_single_gift_action) != null);
        assertEquals(1, GiftStateStore.getState());
    }

    @Test
    public void receivingIsRefusedWithoutAServerSessionAndOnceTheUserHasTheGifts() {
        String session = "gift-test-session";
        UserLoginBean bean = UserLoginBean.getIns("{\"userId\":\"" + USER + "\",\"sessionId\":\"" + session + "\"}");
        bean.setRefreshUserInfo(false);
        // Saves a login whose session id the service does not yet know, without refreshing user
        // info, so the first tap meets the unknown-session answer.
        AccountManager.saveLoginInfo(bean);
        start();
        Dialog window = awaitNewUserWindow();

        // -3: the service knows no such session: its message, and the window stays for another try
        tap(window, R.id.btn_single_gift_action);
        BookServiceRule.await(() -> "Sign in to receive the gifts".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(window.isShowing());
        assertEquals(1, GiftStateStore.getState());

        // -1: the user received the gifts on another device: its message, and the offer ends
        JsonObject row = new JsonObject();
        row.addProperty("session", session);
        row.addProperty("userId", USER);
        // Registering the session makes the second tap's session valid, and the claim row from
        // another device makes the service refuse it as already received.
        service.service().store().add("sessions", row);
        JsonObject claim = new JsonObject();
        claim.addProperty("deviceid", "another-device");
        claim.addProperty("userId", USER);
        service.service().store().add("gift_claims", claim);
        tap(window, R.id.btn_single_gift_action);
        BookServiceRule.await(() -> "The new-user gifts were already received".equals(ShadowToast.getTextOfLatestToast())
                && !window.isShowing());
        assertEquals(2, GiftStateStore.getState());
        // After the refusal, the gift book never gets a local path.
        assertEquals(null, BookShelfDao.getLocalPath("1001"));
    }
}
