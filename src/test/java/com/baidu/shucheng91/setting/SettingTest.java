package com.baidu.shucheng91.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;


import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.account.MyInfoActivity;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.util.ClickThrottle;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final List<Runnable> restore = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Settings outlive the test: later tests read them.
        for (Runnable r : restore) {
            r.run();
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

    @Test
    public void readingLayoutIsKeptAndShownOnReopening() {
        AccountManager.setLoggedIn(false);
        Setting setting = open();
        int before = ReaderSettings.getFormatType();
        restore.add(() -> ReaderSettings.setFormatType(before));
        int picked = (before + 1) % 4;

        Intent started = tap(setting, R.id.show_ui);
        assertEquals(SettingReadUIActivity.class.getName(), started.getComponent().getClassName());
        RadioGroup formats = openReadUi(started);
        assertEquals(before, formats.findViewById(formats.getCheckedRadioButtonId()).getTag());
        formats.getChildAt(picked).performClick();

        assertEquals(picked, ReaderSettings.getFormatType());
        // the reader's line spacing is the picked preset's
        assertEquals(Utils.dipToPx(ReaderSettings.verticalSpaces[picked]), ReaderSettings.getVerticalSpace());
        RadioGroup reopened = openReadUi(tap(setting, R.id.show_ui));
        assertEquals(picked, reopened.findViewById(reopened.getCheckedRadioButtonId()).getTag());
    }

    private RadioGroup openReadUi(Intent intent) {
        ActivityController<SettingReadUIActivity> screen = Robolectric.buildActivity(SettingReadUIActivity.class, intent).setup();
        screens.add(screen);
        return screen.get().findViewById(R.id.read_ui_format_group);
    }

    @Test
    public void landscapeAndScreenOnSwitchesReachTheReader() throws Exception {
        AccountManager.setLoggedIn(false);
        boolean landscape = ReaderSettings.isLandscape();
        boolean screenOn = ReaderSettings.isKeepScreenOn();
        restore.add(() -> {
            ReaderSettings.setLandscape(landscape);
            ReaderSettings.setKeepScreenOn(screenOn);
        });
        ReaderSettings.setLandscape(false);
        ReaderSettings.setKeepScreenOn(false);
        Setting setting = open();

        tap(setting, R.id.screen_layout);
        tap(setting, R.id.screen_on_off_layout);
        assertTrue(((CheckBox) setting.findViewById(R.id.screen)).isChecked());
        assertTrue(((CheckBox) setting.findViewById(R.id.screen_on_off)).isChecked());

        File book = new File(StorageUtils.getAppDir(), "settings/switches.txt");
        book.getParentFile().mkdirs();
        Files.write(book.toPath(), "A settings book.\n".getBytes(StandardCharsets.UTF_8));
        restore.add(book::delete);
        ActivityController<TextViewerActivity> reader = ReaderTestBooks.open(book, null);
        screens.add(0, reader);
        ReaderTestBooks.firstPage(reader.get());

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.get().getRequestedOrientation());
        int flags = reader.get().getWindow().getAttributes().flags;
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
