/*
 * Exercises the Settings screen through SettingScreens, opened the way a page link opens it. The
 * tests cover the account row and the pages its rows start, reader switches that must persist or
 * reach the text reader, reset, the hidden build-info tap, and the power level and rest reminder
 * dialogs. Tests that change a ReaderSettings value record the old one in restore, which
 * closeScreens runs after closing every screen. Row taps use SettingScreens.tap, which resets the
 * click throttle and returns the intent of any screen started.
 */
package com.baidu.shucheng91.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.baidu.shucheng91.setting.SettingScreens.tap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;


import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.account.MyInfoActivity;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.setting.power.PowerSavingManager;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.util.Views;
import com.melritix.player.PlayerSettings;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;
import lib.core.base.net.url.UrlConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

    private final SettingScreens screens = new SettingScreens();
    /**
     * Undo actions added by tests, run in the order they were added.
     */
    private final List<Runnable> restore = new ArrayList<>();

    @After
    public void closeScreens() {
        screens.close();
        // Settings outlive the test: later tests read them.
        for (Runnable r : restore) {
            r.run();
        }
    }

    @Test
    public void signedInReaderReachesFeedbackAndTheAboutAndAutoBuyPages() {
        SignIn.bySmsCode(service, "13800000001");
        Setting setting = screens.openSetting();

        // A signed-in account row offers to switch account, and feedback leads to MyInfoActivity.
        assertEquals(setting.getString(R.string.switch_account),
                ((TextView) setting.findViewById(R.id.account_info)).getText().toString());
        assertEquals(MyInfoActivity.class.getName(), tap(setting, R.id.feed_back).getComponent().getClassName());
        Intent about = tap(setting, R.id.about);
        assertEquals(CommWebViewActivity.class.getName(), about.getComponent().getClassName());
        assertEquals(UrlConfig.getAboutUrl(), about.getStringExtra("url"));
        assertEquals(UrlConfig.getAutoBuyUrl(), tap(setting, R.id.auto_buy_setting).getStringExtra("url"));
    }

    @Test
    public void guestIsSentToSignIn() {
        AccountManager.setLoggedIn(false);
        Setting setting = screens.openSetting();

        // A guest sees the login label, feedback sends them to LoginActivity, and the auto-buy row
        // is hidden.
        assertEquals(setting.getString(R.string.login), ((TextView) setting.findViewById(R.id.account_info)).getText().toString());
        assertEquals(LoginActivity.class.getName(), tap(setting, R.id.feed_back).getComponent().getClassName());
        assertEquals(View.GONE, setting.findViewById(R.id.auto_buy_setting).getVisibility());
    }

    @Test
    public void fullScreenToggleIsKeptAfterReopening() {
        AccountManager.setLoggedIn(false);
        Setting setting = screens.openSetting();
        // Whatever value earlier tests left, the checkbox must mirror it and a tap on the row must
        // invert it.
        boolean before = ReaderSettings.isFullScreen();
        assertEquals(before, ((CheckBox) setting.findViewById(R.id.full_screen_readsetting)).isChecked());

        tap(setting, R.id.full_screen_readsetting_layout);
        // Finishing the first screen before reopening makes the second one read the stored value
        // instead of this screen's state.
        setting.finish();

        assertNotEquals(before, ReaderSettings.isFullScreen());
        Setting reopened = screens.openSetting();
        assertEquals(!before, ((CheckBox) reopened.findViewById(R.id.full_screen_readsetting)).isChecked());
    }

    @Test
    public void readingLayoutIsKeptAndShownOnReopening() {
        AccountManager.setLoggedIn(false);
        Setting setting = screens.openSetting();
        int before = ReaderSettings.getFormatType();
        restore.add(() -> ReaderSettings.setFormatType(before));
        // The next of the four layouts, wrapping round: from 3 the pick is 0.
        int picked = (before + 1) % 4;

        Intent started = tap(setting, R.id.show_ui);
        assertEquals(SettingReadUIActivity.class.getName(), started.getComponent().getClassName());
        RadioGroup formats = openReadUi(started);
        // Each radio button's tag holds its format type, and its index in the group equals that
        // type, so child picked is layout picked.
        assertEquals(before, formats.findViewById(formats.getCheckedRadioButtonId()).getTag());
        formats.getChildAt(picked).performClick();

        assertEquals(picked, ReaderSettings.getFormatType());
        // the reader's line spacing is the picked preset's
        assertEquals(Utils.dipToPx(ReaderSettings.verticalSpaces[picked]), ReaderSettings.getVerticalSpace());
        // A fresh SettingReadUIActivity must check the picked layout, read back from the stored
        // setting.
        RadioGroup reopened = openReadUi(tap(setting, R.id.show_ui));
        assertEquals(picked, reopened.findViewById(reopened.getCheckedRadioButtonId()).getTag());
    }

    private RadioGroup openReadUi(Intent intent) {
        return screens.open(SettingReadUIActivity.class, intent).findViewById(R.id.read_ui_format_group);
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
        // Both switches start off, so the single tap on each row below turns it on.
        ReaderSettings.setLandscape(false);
        ReaderSettings.setKeepScreenOn(false);
        Setting setting = screens.openSetting();

        tap(setting, R.id.screen_layout);
        tap(setting, R.id.screen_on_off_layout);
        assertTrue(((CheckBox) setting.findViewById(R.id.screen)).isChecked());
        assertTrue(((CheckBox) setting.findViewById(R.id.screen_on_off)).isChecked());

        // A one-line text book under the app directory gives the reader something to open; restore
        // deletes it afterwards.
        File book = new File(StorageUtils.getAppDir(), "settings/switches.txt");
        book.getParentFile().mkdirs();
        Files.write(book.toPath(), "A settings book.\n".getBytes(StandardCharsets.UTF_8));
        restore.add(book::delete);
        ActivityController<TextViewerActivity> reader = screens.keep(ReaderTestBooks.open(book, null));
        ReaderTestBooks.firstPage(reader.get());

        // The reader applies both switches: it requests landscape orientation, and its window
        // flags include keep-screen-on.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.get().getRequestedOrientation());
        int flags = reader.get().getWindow().getAttributes().flags;
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void resetAllGivesBackTheDefaultsAndShowsThem() {
        AccountManager.setLoggedIn(false);
        // Non-default values are set before the screen opens; screen-on and auto-read are then
        // turned on through their rows.
        ReaderSettings.setFullScreen(false);
        ReaderSettings.setFormatType(1);
        PlayerSettings.setPlayMode(RuntimeEnvironment.getApplication(), 7);
        ReaderSettings.setKeepScreenOn(false);
        ReaderSettings.setAutoRead(false);
        Setting setting = screens.openSetting();
        assertFalse(((CheckBox) setting.findViewById(R.id.full_screen_readsetting)).isChecked());
        tap(setting, R.id.screen_on_off_layout);
        tap(setting, R.id.auto_read_layout);
        assertTrue(((CheckBox) setting.findViewById(R.id.auto_read)).isChecked());

        tap(setting, R.id.reset);
        ((AlertDialogBuilder) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen reports waiting while the reset runs. Idling the main looper afterwards lets
        // it show the new values.
        BookServiceRule.await(() -> !setting.isWaiting());
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ReaderSettings.isFullScreen());
        assertEquals(3, ReaderSettings.getFormatType());
        // getPlayMode returning its -1 fallback shows that the play mode 7 set above is no longer
        // there.
        assertEquals(-1, PlayerSettings.getPlayMode(RuntimeEnvironment.getApplication(), -1));
        assertTrue(((CheckBox) setting.findViewById(R.id.full_screen_readsetting)).isChecked());
        assertFalse(((CheckBox) setting.findViewById(R.id.screen_on_off)).isChecked());
        assertFalse(((CheckBox) setting.findViewById(R.id.auto_read)).isChecked());
    }

    @Test
    public void threeQuickTapsShowTheBuildInfo() {
        AccountManager.setLoggedIn(false);
        Setting setting = screens.openSetting();
        View tip = setting.findViewById(R.id.debug_tip);

        // The throttle is not reset between these clicks, so all three count as quick taps, and
        // two are not enough for the toast.
        tip.performClick();
        tip.performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        tip.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("PatchVersion="));
    }

    @Test
    public void powerLevelIsKeptAndAMiddleOneAsksForTheSystemsPermission() {
        AccountManager.setLoggedIn(false);
        PowerSavingManager.setPowerLevel(0);
        Setting setting = screens.openSetting();
        TextView label = setting.findViewById(R.id.power_level_text);

        // Item 4 stores power level 3, and the label shows entry 4 of the power_level array.
        choosePowerLevel(setting, 4);
        assertEquals(3, PowerSavingManager.getPowerLevel());
        assertEquals(setting.getResources().getStringArray(R.array.power_level)[4], label.getText().toString());

        // a level between the first and the last needs the system's write-settings permission: declined, it goes
        choosePowerLevel(setting, 1);
        // Item 1 stores level 5 at once; after the negative button of the dialog it opens, the
        // level is 0.
        assertEquals(5, PowerSavingManager.getPowerLevel());
        ((AlertDialogBuilder) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(0, PowerSavingManager.getPowerLevel());
    }

    @Test
    public void theRestReminderRowSetsTheReminderAndShowsIt() {
        int mode = ReaderSettings.getRestRemindMode();
        // The current reminder mode is put back after the test.
        restore.add(() -> ReaderSettings.setRestRemindMode(mode));
        Setting setting = screens.openSetting();

        tap(setting, R.id.show_reset);
        AlertDialogBuilder dialog = (AlertDialogBuilder) ShadowDialog.getLatestDialog();
        // Item 3 of the list becomes mode 4 once confirmed with the positive button, and the row
        // then reads "Every 2 hours".
        Views.find(dialog.getCustomView(), ListView.class).performItemClick(null, 3, 3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(4, ReaderSettings.getRestRemindMode());
        assertEquals("Every 2 hours", ((TextView) setting.findViewById(R.id.rest_remind_text)).getText().toString());
    }

    private void choosePowerLevel(Setting setting, int item) {
        // Opens the level dialog from its row, clicks the list item at that position and confirms
        // with the positive button.
        tap(setting, R.id.power_level_setting);
        AlertDialogBuilder dialog = (AlertDialogBuilder) ShadowDialog.getLatestDialog();
        ListView levels = Views.find(dialog.getCustomView(), ListView.class);
        levels.performItemClick(null, item, item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
