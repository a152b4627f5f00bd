package com.baidu.shucheng91.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.account.MyInfoActivity;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.ClickThrottle;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    private Setting open() {
        ActivityController<Activity> caller = Robolectric.buildActivity(Activity.class).setup();
        screens.add(caller);
        Activity page = caller.get();
        NdActionDispatcher.dispatch(page, "ndaction:setting()", "", null, null);
        Intent started = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(Setting.class.getName(), started.getComponent().getClassName());
        ActivityController<Setting> screen = Robolectric.buildActivity(Setting.class, started).setup();
        screens.add(screen);
        return screen.get();
    }

    private static Intent tap(Setting setting, int id) {
        ClickThrottle.reset();
        setting.findViewById(id).performClick();
        return Shadows.shadowOf(setting).getNextStartedActivity();
    }

    @Test
    public void feedbackOpensTheProfileOfASignedInReader() {
        SignIn.bySmsCode(service, "13800000001");
        Setting setting = open();

        assertEquals(setting.getString(R.string.switch_account),
                ((TextView) setting.findViewById(R.id.account_info)).getText().toString());
        assertEquals(MyInfoActivity.class.getName(), tap(setting, R.id.feed_back).getComponent().getClassName());
    }

    @Test
    public void guestIsSentToSignIn() {
        AccountManager.setLoggedIn(false);
        Setting setting = open();

        assertEquals(setting.getString(R.string.login), ((TextView) setting.findViewById(R.id.account_info)).getText().toString());
        assertEquals(LoginActivity.class.getName(), tap(setting, R.id.feed_back).getComponent().getClassName());
    }

    @Test
    public void fullScreenToggleIsKeptAfterReopening() {
        AccountManager.setLoggedIn(false);
        Setting setting = open();
        boolean before = ReaderSettings.isFullScreen();
        assertEquals(before, ((CheckBox) setting.findViewById(R.id.full_screen_readsetting)).isChecked());

        tap(setting, R.id.full_screen_readsetting_layout);
        setting.finish();

        assertNotEquals(before, ReaderSettings.isFullScreen());
        Setting reopened = open();
        assertEquals(!before, ((CheckBox) reopened.findViewById(R.id.full_screen_readsetting)).isChecked());
    }
}
