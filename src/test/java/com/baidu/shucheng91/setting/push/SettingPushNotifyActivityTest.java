/*
 * Tests the push-notification switches screen against the test book service. signIn stores a
 * login, adds a server session row if asked, and turns all four local switches on. The first test
 * sets the server's push_settings row, opens the screen from settings and waits for the local
 * switches to follow the server. It then taps the welfare row and checks the stored row. The
 * second test signs in with a session the server does not know: a tap flips the box at once, and
 * the box is put back after the refused request.
 */
package com.baidu.shucheng91.setting.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.baidu.netprotocol.UserLoginBean;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.setting.Setting;
import com.baidu.shucheng91.setting.SettingScreens;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class SettingPushNotifyActivityTest {

    /**
     * The fake service whose store holds the sessions and push_settings rows.
     */
    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Saves the login locally; with knownToServer false, no session row exists and the service
     * refuses requests with this session.
     */
    private void signIn(String userId, String session, boolean knownToServer) {
        if (knownToServer) {
            JsonObject row = new JsonObject();
            row.addProperty("session", session);
            row.addProperty("userId", userId);
            // A sessions row pairs the session with the user id.
            service.service().store().add("sessions", row);
        }
        // The login JSON is built by string concatenation, so the ids must not contain quotes.
        UserLoginBean login = UserLoginBean.getIns("{\"userId\":\"" + userId + "\",\"sessionId\":\"" + session + "\"}");
        login.setRefreshUserInfo(false);
        AccountManager.saveLoginInfo(login);
        // All four switches start on, so any switch that turns off was turned off by the server
        // data or a tap.
        ReaderSettings.setPushNotifyOpen(true);
        ReaderSettings.setNoNotDisturbOpen(true);
        ReaderSettings.setWelfareNotifyOpen(true);
        ReaderSettings.setActivitiesNotifyOpen(true);
    }

    private final SettingScreens screens = new SettingScreens();

    @After
    public void signOut() {
        // Screens are closed before sign-out, while the session is still set.
        screens.close();
        AccountManager.setLoggedIn(false);
    }

    @Test
    public void switchesFollowTheServerAndATapIsStoredThere() {
        signIn("u2", "push-test-1", true);
        // the row the service answers from: an earlier test's push sync as u2 (teenage mode) may have made it
        JsonObject onServer = service.service().store().find("push_settings", "userId", "u2");
        if (onServer == null) {
            onServer = new JsonObject();
            onServer.addProperty("userId", "u2");
            service.service().store().add("push_settings", onServer);
        }
        onServer.addProperty("book_update", 1);
        onServer.addProperty("not_disturb", 1);
        onServer.addProperty("welfare", 1);
        // activity is 0 while the local switch is on, so waiting for the local switch to turn off
        // shows the screen has loaded this row.
        onServer.addProperty("activity", 0);
        Setting setting = screens.openSetting();
        SettingPushNotifyActivity activity = screens.open(SettingPushNotifyActivity.class, SettingScreens.tap(setting, R.id.push_setting));
        CheckBox welfare = activity.findViewById(R.id.push_welfare_check);
        BookServiceRule.await(() -> !ReaderSettings.isActivitiesNotifyOpen());
        assertFalse(((CheckBox) activity.findViewById(R.id.push_activity_check)).isChecked());
        assertTrue(welfare.isChecked());

        // The tap goes to the row layout, not straight to the checkbox.
        activity.findViewById(R.id.push_welfare_layout).performClick();
        BookServiceRule.await(() -> !ReaderSettings.isWelfareNotifyOpen());

        JsonObject stored = service.service().store().find("push_settings", "userId", "u2");
        // The tap stored welfare 0 on the server; book_update kept the 1 set above.
        assertEquals(0, stored.get("welfare").getAsInt());
        assertEquals(1, stored.get("book_update").getAsInt());
        assertFalse(welfare.isChecked());
        // Turning one kind of notice off leaves the main push switch on.
        assertTrue(ReaderSettings.isPushNotifyOpen());
    }

    @Test
    public void aRefusedUpdatePutsTheSwitchBack() {
        signIn("u3", "push-test-unknown", false);
        // Opened directly rather than from settings, and kept so that signOut closes it.
        SettingPushNotifyActivity activity = screens.keep(Robolectric.buildActivity(SettingPushNotifyActivity.class).setup()).get();
        CheckBox bookUpdate = activity.findViewById(R.id.push_book_update_check);

        activity.findViewById(R.id.push_book_update_layout).performClick();
        // The box changes before the server answers.
        assertFalse(bookUpdate.isChecked());
        BookServiceRule.await(() -> !activity.isWaiting());

        // Once the refused request ends, the box is checked again and the main switch is still on.
        assertTrue(bookUpdate.isChecked());
        assertTrue(ReaderSettings.isPushNotifyOpen());
    }
}
