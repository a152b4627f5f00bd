/*
 * Drives the reader's settings screen: every row's tap goes through one shared click listener,
 * which either flips a stored value in ReaderSettings and mirrors it into a non-clickable
 * checkbox, or opens a dialog, another screen or the account flow. onCreate binds the views,
 * registers a local close broadcast and a teenage-mode listener, and onDestroy releases both.
 * onResume reloads every displayed value through refreshState, and onPause sends message 110 to
 * the bookshelf handler once settingsChanged is set. Shelf style, rest reminder and power level
 * use Android managed dialogs that are rebuilt on every showing. The cache size is counted on a
 * background thread and posted back to the UI thread.
 */
package com.baidu.shucheng91.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.bd.service.bdsys.SystemInfo;
import cn.computron.stat.Analytics;

import com.baidu.netprotocol.UserInfoBean;
import com.baidu.shucheng.setting.popupmenu.PowerLevelOptions;
import com.baidu.shucheng.setting.popupmenu.PowerLevelPopupMenu;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.account.MyInfoActivity;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.ui.teenagemode.TeenageModeManager;
import com.baidu.shucheng.ui.teenagemode.TeenageModeSettingActivity;
import com.baidu.shucheng.util.SystemUtils;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.bookread.CloudProgressHelper;
import com.baidu.shucheng91.bookread.text.DozeActivity;
import com.baidu.shucheng91.bookread.text.textpanel.TextPanelManager;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.hotfix.patch.PatchManager;
import com.baidu.shucheng91.setting.Typeface.TypefaceDialog;
import com.baidu.shucheng91.setting.power.PowerSavingManager;
import com.baidu.shucheng91.setting.push.SettingPushNotifyActivity;
import com.baidu.shucheng91.tips.TipsHelper;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.util.file.PathUtils;
import com.melritix.player.PlayerSettings;
import lib.core.base.net.url.UrlConfig;
import core.app.base.reading.ReaderConfigHelper;
import com.nd.android.pandareaderlib.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the teenage-mode listener so the screen can close itself when that mode is switched
 * on; registration happens in onCreate and removal in onDestroy.
 */
public class Setting extends SlidingBackActivity
        implements TeenageModeManager.TeenageModeStatusChangeListener {

    /**
     * 缓存是否在加载中
     */
    private volatile boolean cacheLoading;
    /**
     * Set by refreshState and by confirming the shelf-style dialog, and never cleared in this
     * class. Because refreshState runs on every resume, every onPause after the first resume sends
     * message 110 to the bookshelf handler when one exists.
     */
    private boolean settingsChanged;
    /**
     * The checkboxes only mirror stored values: bindViews makes each one non-clickable, so a tap
     * reaches the surrounding row, which changes the stored setting first and then sets the box.
     */
    private CheckBox fullScreenCheck;
    private CheckBox volumeKeyCheck;
    /**
     * Shows list or file mode; updateModeText keeps it current from ReaderSettings.isListMode.
     */
    private TextView modeText;
    private CheckBox lastReadCheck;
    private CheckBox nightModeCheck;
    private CheckBox pushNotifyCheck;

    private CheckBox landscapeCheck;
    private CheckBox screenOnCheck;
    private CheckBox autoReadCheck;
    /**
     * Its text is taken from R.array.shelf_style at the index of the stored shelf style.
     */
    private TextView shelfStyleText;

    /**
     * Its label is found by a reverse lookup through indexToValue, not by using the stored mode as
     * an index.
     */
    private TextView restRemindText;
    /**
     * Refreshed by refreshSettingValues, createPowerModeDialog and the power dialog's OK button.
     */
    private TextView powerModeText;

    /**
     * Built on the first reset tap and reused for every later tap while this activity lives.
     */
    private AlertDialogBuilder resetDialog;
    /**
     * Reads login, bind or switch account, as set by updateAccountState on each resume.
     */
    private TextView accountButton;
    /**
     * Finishes this screen when the local broadcast "action.baidu.wx.close.setting" arrives. It is
     * registered in onCreate through registerCloseReceiver and unregistered in onDestroy.
     */
    BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Setting.this.finish();
        }
    };

    /**
     * Shared fallback for rows that need an account, and also the negative choice of the bind
     * prompt.
     */
    private void switchAccount() {
        // Reading progress is synced to the cloud before any account change, but only when a user
        // is logged in; null is passed straight on to CloudProgressHelper.sync.
        if (AccountManager.isLoggedIn()) {
            CloudProgressHelper.sync(null);
        }
        Analytics.onEvent(this, "setting_switch_account");
        // The logged-in branch opens login for result 0x96, and onActivityResult closes this
        // screen when that returns RESULT_OK. The not-logged-in branch starts login without
        // expecting a result.
        com.baidu.shucheng.ui.account.AccountManager.getInstance().checkLogin(this, new com.baidu.shucheng.ui.account.AccountManager.LoginCallback() {
            @Override
            public void onLoggedIn() {
                LoginActivity.startForResult(Setting.this, 0x96);
            }

            @Override
            public void onNotLoggedIn(boolean state) {
                LoginActivity.start(Setting.this);
            }
        });
    }

    /**
     * One listener serves every row wired in onCreate and bindViews, and the view id picks the
     * action.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Returns at once when Utils.isClickAllowed(500) is false, so a rejected tap changes
            // no setting and opens nothing.
            if (!Utils.isClickAllowed(500)) {
                return;
            }
            switch (v.getId()) {
                case R.id.back_button:
                    finish();
                    break;

                case R.id.reset:
                    showResetDialog();
                    break;

                case R.id.last_read_layout: {
                    // Every toggle row keeps the same order: read the stored value, store its
                    // negation, then mirror it into the checkbox. The box therefore always shows
                    // what was just stored.
                    boolean check = !ReaderSettings.isOpenLastRead();
                    ReaderSettings.setOpenLastRead(check);
                    lastReadCheck.setChecked(check);
                    Analytics.onEvent(Setting.this, "setting_click_last_read");
                }
                break;

                case R.id.full_screen_readsetting_layout:
                    // Same toggle pattern for full screen, with no statistics event.
                    boolean b = !ReaderSettings.isFullScreen();
                    ReaderSettings.setFullScreen(b);
                    fullScreenCheck.setChecked(b);
                    break;
                case R.id.mode_layout: {
                    boolean check = !ReaderSettings.isNightMode();
                    ReaderSettings.setNightMode(check);
                    nightModeCheck.setChecked(check);
                    break;
                }

                case R.id.switch_shelf:
                    // The event is logged before the chooser opens, whether or not the user
                    // confirms a change.
                    Analytics.onEvent(Setting.this, "setting_shelf_style");
                    showShelfStyleDialog();
                    break;
                case R.id.auto_read_layout:
                    boolean autoRead = !ReaderSettings.isAutoRead();
                    ReaderSettings.setAutoRead(autoRead);
                    autoReadCheck.setChecked(autoRead);
                    // Auto read is the only toggle here that reports a parameterised event,
                    // tagging the menu clicked as autoRead.
                    Map<String, Object> params = new HashMap<>();
                    params.put("click_menu", "autoRead");
                    StatHelper.onEvent(Setting.this, "selfCenterSetting", "selfCenter", "button", params);
                    break;
                case R.id.screen_on_off_layout:
                    boolean keepScreenOn = !ReaderSettings.isKeepScreenOn();
                    ReaderSettings.setKeepScreenOn(keepScreenOn);
                    screenOnCheck.setChecked(keepScreenOn);
                    break;
                case R.id.screen_layout: {
                    boolean check = !ReaderSettings.isLandscape();
                    ReaderSettings.setLandscape(check);
                    landscapeCheck.setChecked(check);
                }
                break;
                case R.id.push_notify_layout: {
                    // Message 126 is sent only when push is switched off, and only if the
                    // bookshelf has a handler at that moment. Switching push on sends nothing.
                    boolean check = !ReaderSettings.isPushNotify();
                    ReaderSettings.setPushNotify(check);
                    pushNotifyCheck.setChecked(check);
                    Handler handler = BookshelfManager.getInstance().getHandler();
                    if (handler != null && !check) {
                        handler.sendEmptyMessage(126);
                    }
                }
                break;
                case R.id.push_setting:
                    // The push settings, privacy and teenage-mode rows all need a login: with no
                    // user they run switchAccount instead of opening their screen.
                    if (!AccountManager.isLoggedIn()) {
                        switchAccount();
                    } else {
                        SettingPushNotifyActivity.start(Setting.this);
                    }
                    break;

                case R.id.show_reset:
                    Analytics.onEvent(Setting.this, "setting_open_rest_remind");
                    // Numeric ids go through showDialog, so onCreateDialog builds the dialog: 3 is
                    // the rest reminder, 2 the shelf style list and 4 the power level.
                    showDialog(3);
                    break;
                case R.id.switch_mode:
                    showDialog(2);
                    break;
                case R.id.power_level_setting:
                    showDialog(4);
                    break;
                case R.id.typeface_setting: {
                    // Fonts are picked in TypefaceDialog, which is started as an activity rather
                    // than shown as a dialog.
                    Intent intent = new Intent(Setting.this, TypefaceDialog.class);
                    startActivity(intent);
                    break;
                }
                case R.id.show_ui:
                    Analytics.onEvent(Setting.this, "setting_open_read_layout");
                    Intent settingui = new Intent(Setting.this, SettingReadUIActivity.class);
                    startActivity(settingui);
                    break;
                case R.id.account_info:
                    if (!AccountManager.isLoggedIn()) {
                        switchAccount();
                    } else {
                        UserInfoBean bean = AccountManager.getInstance().getUserInfo();
                        // A logged-in user with third-party status or a phone number can switch
                        // accounts at once. Any other logged-in user, including one whose info is
                        // null, gets the bind prompt. updateAccountState uses the same test to
                        // label this button.
                        if (bean != null && (bean.hasThird_status() || !TextUtils.isEmpty(bean.getUserPhone()))) {
                            switchAccount();
                        } else {
                            showLoginPrompt();
                        }
                    }
                    break;

                case R.id.user_information:
                    if (!AccountManager.isLoggedIn()) {
                        switchAccount();
                    } else {
                        UserPrivacySetting.start(Setting.this);
                    }
                    break;

                case R.id.teenage_mode:
                    if (!AccountManager.isLoggedIn()) {
                        switchAccount();
                    } else {
                        TeenageModeSettingActivity.start(Setting.this);
                    }
                    break;

                case R.id.clear_cache:
                    Analytics.onEvent(Setting.this, "setting_clear_cache");
                    // A count started by refreshCacheSize is still running, so a second one is not
                    // started and only a toast is shown.
                    if (cacheLoading) {
                        ToastUtil.showToast(R.string.clear_cache_loading);
                        return;
                    }
                    // The waiting indicator shown here is hidden on the UI thread in both outcomes
                    // below.
                    showWaiting(false, 0);
                    ThreadUtils.runInBackground(new Runnable() {

                        @Override
                        public void run() {
                            // computeCacheSize leaves its result in the static
                            // ClearCacheActivity.cacheSize, which is read right after. Both paths
                            // come from this activity's own launch intent extras.
                            ClearCacheActivity.computeCacheSize(Setting.this.getIntent().getStringExtra("absolutePath"), Setting.this.getIntent().getStringExtra("real_path"));
                            // Zero means there is nothing to clear, so only a toast appears.
                            // Otherwise the clear screen opens with the same two extras under
                            // request 100, and its RESULT_OK triggers a recount in
                            // onActivityResult.
                            if (ClearCacheActivity.cacheSize == 0) {
                                Setting.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideWaiting();
                                        ToastUtil.showToast(R.string.clear_never);
                                    }
                                });
                            } else {
                                Setting.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideWaiting();
                                        Intent intent = new Intent(Setting.this, ClearCacheActivity.class);
                                        intent.putExtra("absolutePath", Setting.this.getIntent().getStringExtra("absolutePath"));
                                        intent.putExtra("real_path", Setting.this.getIntent().getStringExtra("real_path"));
                                        startActivityForResult(intent, 100);
                                    }
                                });
                            }
                        }
                    });
                    break;
                case R.id.scroll_ignore_setting_layout: {
                    boolean ignore = !ReaderSettings.isScrollIgnore();
                    ReaderSettings.setScrollIgnore(ignore);
                    // The scroll-ignore value is mirrored into volumeKeyCheck.
                    volumeKeyCheck.setChecked(ignore);
                }
                break;
                case R.id.about:
                    openWebPage();
                    break;
                case R.id.auto_buy_setting:
                    Analytics.onEvent(Setting.this, "readerAdvancedSetting_autoBuySettingBtn_click");
                    // The auto-buy page opens in the shared web view with an empty third argument;
                    // updateAccountState shows this row only when logged in.
                    CommWebViewActivity.open((Context) Setting.this, UrlConfig.getAutoBuyUrl(), "");
                    break;
                case R.id.feed_back:
                    // Feedback needs a login: logged-in users go to MyInfoActivity with "2", the
                    // same target as the bind prompt's confirm button, and others go to login.
                    com.baidu.shucheng.ui.account.AccountManager.getInstance().checkLogin(Setting.this, new com.baidu.shucheng.ui.account.AccountManager.LoginCallback() {
                        @Override
                        public void onLoggedIn() {
                            MyInfoActivity.start(Setting.this, "2");
                        }

                        @Override
                        public void onNotLoggedIn(boolean state) {
                            LoginActivity.start(Setting.this);
                        }
                    });
                    break;
                case R.id.doze:
                    // Reached only on devices where bindViews kept the doze row visible and wired
                    // it.
                    DozeActivity.launch(Setting.this);
                    break;
            }
        }
    };
    // Tapping quickly three times shows build information
    private View.OnClickListener debugTapListener = new View.OnClickListener() {

        // Time of the last counted tap; it starts at 0, so the very first tap always falls into
        // the reset branch and sets the count to 1.
        private long lastClickTime;
        private int clickCount;
        private long clickInterval = 300;
        private int requiredClicks = 3;

        @Override
        public void onClick(View v) {
            // Each tap must come within 300 ms of the previous one, not of the first. Taps at 0,
            // 200 and 400 ms give counts 1, 2 and 3 and show the info; taps at 0, 200 and 550 ms
            // restart the count at 1 on the third.
            long now = System.currentTimeMillis();
            if ((now - lastClickTime) < clickInterval) {
                clickCount++;
                if (clickCount >= requiredClicks) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(SystemInfo.getVersionInfo(Setting.this));
                    // QA is always appended as the literal false, and the CPU line reports
                    // arm64-v8a or armeabi-v7a from Utils.is64Bit.
                    stringBuilder.append("\nQA=").append(false);
                    stringBuilder.append("\nTSVersion=").append(SystemInfo.getTsVersion(Setting.this));
                    stringBuilder.append("\nPatchVersion=").append(PatchManager.getPatchVersion());
                    stringBuilder.append("\nCPU=").append(Utils.is64Bit() ? "arm64-v8a" : "armeabi-v7a");
                    String info = stringBuilder.toString();
                    ToastUtil.showText(info);
                    // Both counters are zeroed after the info appears, so the next tap starts a
                    // fresh count instead of showing the info again.
                    lastClickTime = 0;
                    clickCount = 0;
                } else {
                    lastClickTime = now;
                }
            } else {
                clickCount = 1;
                lastClickTime = now;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            refreshCacheSize();
        } else if (requestCode == 0x96 && resultCode == RESULT_OK) {
            finishBySuper();
        }
    }

    /**
     * Must run after setContentView, because every lookup expects the views to exist. Each toggle
     * checkbox is made non-clickable and its parent row gets clickListener. The method ends by
     * starting the first cache count.
     */
    private void bindViews() {
        fullScreenCheck = findViewById(R.id.full_screen_readsetting);
        fullScreenCheck.setClickable(false);
        findViewById(R.id.full_screen_readsetting_layout).setOnClickListener(clickListener);
        volumeKeyCheck = findViewById(R.id.scroll_ignore_setting);
        volumeKeyCheck.setClickable(false);
        findViewById(R.id.scroll_ignore_setting_layout).setOnClickListener(clickListener);
        lastReadCheck = findViewById(R.id.last_read);
        lastReadCheck.setClickable(false);
        findViewById(R.id.last_read_layout).setOnClickListener(clickListener);
        nightModeCheck = findViewById(R.id.mode);
        nightModeCheck.setClickable(false);
        findViewById(R.id.mode_layout).setOnClickListener(clickListener);
        landscapeCheck = findViewById(R.id.screen);
        landscapeCheck.setClickable(false);
        findViewById(R.id.screen_layout).setOnClickListener(clickListener);
        pushNotifyCheck = findViewById(R.id.push_notify);
        pushNotifyCheck.setClickable(false);
        findViewById(R.id.push_notify_layout).setOnClickListener(clickListener);
        screenOnCheck = findViewById(R.id.screen_on_off);
        screenOnCheck.setClickable(false);
        // The screen-on and auto-read boxes are set up here, and their rows are wired near the end
        // of this method.
        autoReadCheck = findViewById(R.id.auto_read);
        autoReadCheck.setClickable(false);
        modeText = findViewById(R.id.mode_text);
        findViewById(R.id.switch_shelf).setOnClickListener(clickListener);
        shelfStyleText = findViewById(R.id.shelf_style_text);
        restRemindText = findViewById(R.id.rest_remind_text);
        powerModeText = findViewById(R.id.power_level_text);

        accountButton = findViewById(R.id.account_info);
        accountButton.setOnClickListener(clickListener);

        findViewById(R.id.about).setOnClickListener(clickListener);
        findViewById(R.id.show_reset).setOnClickListener(clickListener);
        findViewById(R.id.switch_mode).setOnClickListener(clickListener);
        findViewById(R.id.power_level_setting).setOnClickListener(clickListener);
        findViewById(R.id.typeface_setting).setOnClickListener(clickListener);
        findViewById(R.id.clear_cache).setOnClickListener(clickListener);
        findViewById(R.id.auto_buy_setting).setOnClickListener(clickListener);
        findViewById(R.id.push_setting).setOnClickListener(clickListener);
        findViewById(R.id.user_information).setOnClickListener(clickListener);
        findViewById(R.id.teenage_mode).setOnClickListener(clickListener);
        View dozeView = findViewById(R.id.doze);
        // The doze row gets a listener only when SystemUtils.isDozeSupported(); otherwise it is
        // removed from layout with GONE.
        if (SystemUtils.isDozeSupported()) {
            dozeView.setOnClickListener(clickListener);
        } else {
            dozeView.setVisibility(View.GONE);
        }
        findViewById(R.id.show_ui).setOnClickListener(clickListener);
        findViewById(R.id.feed_back).setOnClickListener(clickListener);
        findViewById(R.id.auto_read_layout).setOnClickListener(clickListener);
        findViewById(R.id.screen_on_off_layout).setOnClickListener(clickListener);

        refreshCacheSize();
    }


    private void openWebPage() {
        CommWebViewActivity.open((Context) Setting.this, UrlConfig.getAboutUrl());
    }

    private void registerCloseReceiver() {
        // The action string must match the broadcast sender exactly, and the local manager
        // delivers it only within this app.
        IntentFilter filter = new IntentFilter("action.baidu.wx.close.setting");
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, filter);
    }


    /**
     * Called from onResume and after a reset. It reloads all displayed values and the account row,
     * re-enables the clear-cache row and marks settings as changed for onPause.
     */
    private void refreshState() {
        refreshSettingValues();
        updateAccountState();
        findViewById(R.id.clear_cache).setClickable(true);
        settingsChanged = true;
    }

    private void refreshSettingValues() {

        if (shelfStyleText != null) {
            // The stored shelf style is used directly as an index into R.array.shelf_style.
            shelfStyleText.setText(getResources().getStringArray(R.array.shelf_style)[ReaderSettings.getShelfStyle()]);
        }
        if (restRemindText != null) {
            int mode = ReaderSettings.getRestRemindMode();
            // Reverse lookup through indexToValue: a stored mode of 4 matches position 3, so label
            // 3 is shown. A mode not in the table leaves index 0.
            int index = 0;
            for (int i = 0, j = indexToValue.length; i < j; i++) {
                if (mode == indexToValue[i]) {
                    index = i;
                    break;
                }
            }
            restRemindText.setText(getResources().getStringArray(R.array.rest_remind)[index]);
        }
        if (powerModeText != null) {
            String[] modeStrings = getResources().getStringArray(R.array.power_level);
            int[] levels = PowerLevelOptions.getLevels();
            int powerLevel = PowerSavingManager.getPowerLevel();
            // The stored level is shown as it is when it equals the first or last entry of
            // PowerLevelOptions.getLevels(), or when Utils.isWriteSettingsRestricted() is false.
            // Any other level under restriction is replaced by stored level 0, and the first label
            // is shown.
            if (powerLevel == levels[0] ||
                    powerLevel == levels[levels.length - 1] ||
                    !Utils.isWriteSettingsRestricted()) {
                powerModeText.setText(modeStrings[PowerLevelPopupMenu.findPowerLevelIndex()]);
            } else {
                PowerSavingManager.setPowerLevel(0);
                int index = 0;
                powerModeText.setText(modeStrings[index]);
            }
        }
        // The null checks keep this safe if it runs before bindViews has filled the fields.
        if (lastReadCheck != null) {
            boolean read = ReaderSettings.isOpenLastRead();
            lastReadCheck.setChecked(read);
        }
        if (fullScreenCheck != null) {
            fullScreenCheck.setChecked(ReaderSettings.isFullScreen());
        }
        if (volumeKeyCheck != null) {
            volumeKeyCheck.setChecked(ReaderSettings.isScrollIgnore());
        }
        if (nightModeCheck != null) {
            nightModeCheck.setChecked(ReaderSettings.isNightMode());
        }
        if (pushNotifyCheck != null) {
            pushNotifyCheck.setChecked(ReaderSettings.isPushNotify());
        }
        if (landscapeCheck != null) {
            landscapeCheck.setChecked(ReaderSettings.isLandscape());
        }
        if (screenOnCheck != null) {
            screenOnCheck.setChecked(ReaderSettings.isKeepScreenOn());
        }
        if (autoReadCheck != null) {
            autoReadCheck.setChecked(ReaderSettings.isAutoRead());
        }
        // The mode label is refreshed last, from the same ReaderSettings.isListMode value the
        // shelf dialog writes.
        updateModeText();
    }

    /**
     * Builds a one-off chooser whose six preview views form two groups. Selection is kept on the
     * views themselves and written to ReaderSettings only by the positive button.
     */
    private void showShelfStyleDialog() {
        AlertDialogBuilder.Builder dialog = new AlertDialogBuilder.Builder(this);
        dialog.setTitle(R.string.shelf_style);
        View view = getLayoutInflater().inflate(R.layout.layout_shelf_style_selector, null);
        final View listStyle1 = view.findViewById(R.id.alternate_list_style_1);
        final View listStyle2 = view.findViewById(R.id.alternate_list_style_2);
        final View gridStyle1 = view.findViewById(R.id.alternate_grid_style_1);
        final View gridStyle2 = view.findViewById(R.id.alternate_grid_style_2);
        final View singleColumnStyle1 = view.findViewById(R.id.alternate_1_column_grid_style_1);
        final View singleColumnStyle2 = view.findViewById(R.id.alternate_1_column_grid_style_2);


        View.OnClickListener lListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Style-1 views (list 1, grid 1, single column 1) select the style-1 pair; any
                // other view, including grid 2, selects the style-2 pair. Grid views are never
                // marked selected themselves.
                if (v == listStyle1 || v == gridStyle1 || v == singleColumnStyle1) {
                    listStyle1.setSelected(true);
                    singleColumnStyle1.setSelected(true);
                    listStyle2.setSelected(false);
                    singleColumnStyle2.setSelected(false);
                } else {
                    listStyle1.setSelected(false);
                    singleColumnStyle1.setSelected(false);
                    listStyle2.setSelected(true);
                    singleColumnStyle2.setSelected(true);
                }
            }
        };
        listStyle1.setOnClickListener(lListener);
        listStyle2.setOnClickListener(lListener);
        gridStyle1.setOnClickListener(lListener);
        gridStyle2.setOnClickListener(lListener);
        singleColumnStyle1.setOnClickListener(lListener);
        singleColumnStyle2.setOnClickListener(lListener);
        // The style-2 pair stands for list mode, so the current mode preselects that pair.
        if (ReaderSettings.isListMode()) {
            listStyle2.setSelected(true);
            singleColumnStyle2.setSelected(true);
            listStyle1.setSelected(false);
            singleColumnStyle1.setSelected(false);
        } else {
            listStyle1.setSelected(true);
            singleColumnStyle1.setSelected(true);
            listStyle2.setSelected(false);
            singleColumnStyle2.setSelected(false);
        }
        dialog.setView(view);
        dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // listStyle1 selected turns list mode off; otherwise it turns list mode on.
                // settingsChanged is set either way and the mode label is refreshed. Cancel writes
                // nothing.
                if (listStyle1.isSelected()) {
                    listStyle2.setSelected(false);
                    com.baidu.shucheng91.setting.ReaderSettings.setListMode(false);
                    settingsChanged = true;
                } else {
                    listStyle1.setSelected(false);
                    com.baidu.shucheng91.setting.ReaderSettings.setListMode(true);
                    settingsChanged = true;
                }
                updateModeText();
            }
        });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.create().show();
    }

    /**
     * Confirms before restoring every reader setting to its default.
     */
    private void showResetDialog() {
        if (resetDialog == null) {
            AlertDialogBuilder.Builder dialog = new AlertDialogBuilder.Builder(this);
            dialog.setTitle(getString(R.string.text_read_setting_title));
            dialog.setMessage(R.string.text_read_setting_message);
            dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    showWaiting(new Runnable() {

                        @Override
                        public void run() {

                            // Tips are reset only when AppSettings asks for it. After that come
                            // reader settings, power level, player settings, the text draw cache
                            // and state, the default typeset style and the reader config, in that
                            // order.
                            if (AppSettings.getInstance().shouldResetTips()) {
                                TipsHelper.reset(Setting.this);
                            }
                            ReaderSettings.getInstance().reset();
                            PowerSavingManager.reset();
                            PlayerSettings.resetAll(Setting.this);
                            com.baidu.shucheng91.bookread.text.textpanel.draw.TextDrawHelper.clearCache();
                            com.baidu.shucheng91.bookread.text.textpanel.draw.TextDrawHelper.reset();
                            TextPanelManager.getInstance().setTypesetStyle(com.baidu.pandareader.engine.text.style.TypesetStyle.DEFAULT);
                            ReaderConfigHelper.reset(Setting.this);
                            // refreshState is posted through runOnUiThread after all the resets,
                            // so it reads values that are already restored and touches widgets on
                            // the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshState();
                                }
                            });
                        }
                    });
                }
            });
            // The empty listener only lets the button close the dialog; nothing is reset.
            dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {

                }
            });
            resetDialog = dialog.create();
        }
        resetDialog.show();
    }

    @Override
    public void onTeenageModeChanged(boolean open) {
        if (open) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting);

        setBackGroundColor(0);
        registerCloseReceiver();
        findViewById(R.id.debug_tip).setOnClickListener(debugTapListener);
        TextView reset = findViewById(R.id.reset);
        reset.setOnClickListener(clickListener);

        View back = findViewById(R.id.back_button);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(clickListener);

        bindViews();
        // The root view is painted opaque white after the views are bound.
        findViewById(R.id.main).setBackgroundColor(0xffffffff);

        updateTopViewForFixedHeight(findViewById(R.id.top_bar));

        // Paired with the removal in onDestroy so this activity is not called after it is gone.
        TeenageModeManager.getInstance().addTeenageModeStatusChangeListener(this);

    }

    /**
     * Shows a counting placeholder, counts in the background, formats ClearCacheActivity.cacheSize
     * with PathUtils.formatSize and posts the text back. cacheLoading covers the whole count, so
     * clear_cache taps made in between only show a toast.
     */
    private void refreshCacheSize() {
        cacheLoading = true;
        final TextView cacheText = findViewById(R.id.cache_text);
        cacheText.setText(R.string.counting_setting);
        ThreadUtils.runInBackground(new Runnable() {

            @Override
            public void run() {
                ClearCacheActivity.computeCacheSize(getIntent().getStringExtra("absolutePath"), getIntent().getStringExtra("real_path"));
                final String sizeString = PathUtils.formatSize(ClearCacheActivity.cacheSize);
                Setting.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        cacheText.setText(sizeString);
                        cacheLoading = false;
                    }
                });
            }
        });
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2:
                AlertDialogBuilder.Builder dialog = new AlertDialogBuilder.Builder(this);
                dialog.setTitle(R.string.select_shelf_style);
                // Picking an item stores it and closes the dialog at once; there is no confirm
                // step.
                dialog.setSingleChoiceItems(R.array.shelf_style, ReaderSettings.getShelfStyle(), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ReaderSettings.setShelfStyle(which);
                        if (shelfStyleText != null) {
                            shelfStyleText.setText(getResources().getStringArray(R.array.shelf_style)[which]);
                        }
                    }
                });
                dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                return dialog.create();
            case 3:
                return createRestRemindDialog();
            case 4:
                return createPowerModeDialog();
            default:
                break;
        }
        return null;
    }

    // Maps rest remind dialog item index to stored mode value
    private int[] indexToValue = new int[]{1, 0, 2, 4, 3, 5};
    /**
     * Position picked in the rest dialog. It is seeded with the stored mode's position and written
     * only when OK is pressed.
     */
    private int pendingIndex;

    /**
     * Preselects the list position whose indexToValue entry equals the stored mode, falling back
     * to position 0 when none matches.
     */
    private Dialog createRestRemindDialog() {
        int mode = ReaderSettings.getRestRemindMode();
        int index = 0;
        for (int i = 0, j = indexToValue.length; i < j; i++) {
            if (mode == indexToValue[i]) {
                pendingIndex = i;
                index = i;
                break;
            }
        }
        AlertDialogBuilder.Builder dialog = new AlertDialogBuilder.Builder(this);
        dialog.setTitle(R.string.rest_remind);
        dialog.setSingleChoiceItems(R.array.rest_remind, index, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                pendingIndex = which;
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Translates the list position back to a stored value: picking position 0 stores
                // mode 1, and position 3 stores mode 4.
                ReaderSettings.setRestRemindMode(indexToValue[pendingIndex]);
                if (restRemindText != null) {
                    restRemindText.setText(getResources().getStringArray(R.array.rest_remind)[pendingIndex]);
                }
            }
        });
        return dialog.create();
    }

    /**
     * Power level list position picked in the dialog; it is turned into a level through
     * PowerLevelOptions.getLevels() only on OK.
     */
    private int pendingPowerIndex;

    /**
     * Applies the same first/last/restriction rule as refreshSettingValues to pick the preselected
     * entry, storing level 0 when the rule fails. setCancelable(false) means back or an outside
     * touch cannot dismiss it; only its buttons can.
     */
    private Dialog createPowerModeDialog() {
        String[] modeStrings = getResources().getStringArray(R.array.power_level);
        int[] levels = PowerLevelOptions.getLevels();
        int powerLevel = PowerSavingManager.getPowerLevel();
        int index;
        if (powerLevel == levels[0] ||
                powerLevel == levels[levels.length - 1] ||
                !Utils.isWriteSettingsRestricted()) {
            index = PowerLevelPopupMenu.findPowerLevelIndex();
            powerModeText.setText(modeStrings[index]);
        } else {
            PowerSavingManager.setPowerLevel(0);
            index = 0;
            powerModeText.setText(modeStrings[index]);
        }
        pendingPowerIndex = index;
        AlertDialogBuilder.Builder dialog = new AlertDialogBuilder.Builder(this);
        dialog.setTitle(R.string.power_level);
        dialog.setCancelable(false);
        dialog.setSingleChoiceItems(R.array.power_level, index, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                pendingPowerIndex = which;
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int[] levels = PowerLevelOptions.getLevels();
                int newPowerLevel = levels[pendingPowerIndex];
                // An allowed level is stored, the dialog closes and the label updates at once. Any
                // other level is still stored, and then the permission prompt opens. On that path
                // the label is not updated and this dialog is not cancelled here.
                if (newPowerLevel == levels[0] ||
                        newPowerLevel == levels[levels.length - 1] ||
                        !Utils.isWriteSettingsRestricted()) {
                    PowerSavingManager.setPowerLevel(levels[pendingPowerIndex]);
                    dialog.cancel();
                    if (powerModeText != null) {
                        powerModeText.setText(getResources().getStringArray(R.array.power_level)[pendingPowerIndex]);
                    }
                } else {
                    PowerSavingManager.setPowerLevel(levels[pendingPowerIndex]);
                    showPowerPermissionDialog(pendingPowerIndex, levels, Setting.this);
                }

            }


        });
        return dialog.create();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 2:
            case 3:
            case 4:
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        removeDialog(id);
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        removeDialog(id);
                    }
                });
                break;
            default:
                super.onPrepareDialog(id, dialog);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshState();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        TeenageModeManager.getInstance().removeTeenageModeStatusChangeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (settingsChanged) {
            Handler handler = BookshelfManager.getInstance().getHandler();
            if (handler != null) {
                handler.sendEmptyMessage(110);
            }
        }
    }

    /**
     * Shows list mode or file mode from ReaderSettings.isListMode; it is skipped if the view is
     * not bound yet.
     */
    private void updateModeText() {
        if (modeText != null) {
            modeText.setText(ReaderSettings.isListMode() ? R.string.list_mode : R.string.file_mode);
        }
    }

    /**
     * Offered to logged-in users without third-party status or a phone number. Confirm goes to
     * MyInfoActivity with "2", and cancel runs switchAccount instead of just closing.
     */
    private void showLoginPrompt() {
        AlertDialogBuilder.Builder dialog = new AlertDialogBuilder.Builder(this);
        dialog.setTitle(R.string.bind_duokan_pop_title);
        dialog.setMessage(R.string.bind_duokan_pop_message);
        dialog.setPositiveButton(R.string.bind_duokan_pop_confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                MyInfoActivity.start(Setting.this, "2");
            }
        });
        dialog.setNegativeButton(R.string.bind_duokan_pop_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                switchAccount();
            }
        });
        dialog.create().show();
    }

    /**
     * Sets the account button label and shows the auto-buy and about rows only when a user is
     * logged in.
     */
    private void updateAccountState() {
        if (AccountManager.isLoggedIn()) {
            UserInfoBean bean = AccountManager.getInstance().getUserInfo();
            // && binds tighter than ||, so this reads: bean is null, or it has neither third-party
            // status nor a phone number. That is exactly the case where account_info opens the
            // bind prompt.
            if (bean == null || !bean.hasThird_status() && TextUtils.isEmpty(bean.getUserPhone())) {
                accountButton.setText(R.string.bind_account);
            } else {
                accountButton.setText(R.string.switch_account);
            }
            findViewById(R.id.auto_buy_setting).setVisibility(View.VISIBLE);
            findViewById(R.id.about).setVisibility(View.VISIBLE);
        } else {
            accountButton.setText(R.string.login);
            findViewById(R.id.auto_buy_setting).setVisibility(View.GONE);
            findViewById(R.id.about).setVisibility(View.GONE);

        }
    }

    /**
     * Convenience launcher; it needs no extras, so the cache count here runs with null paths.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, Setting.class);
        context.startActivity(intent);
    }

    /**
     * Asks the user to open the system write-settings screen for this package. The caller has
     * already stored the chosen level before this dialog appears.
     */
    private void showPowerPermissionDialog(final int index,
                                           final int[] levels,
                                           final Activity activity) {

        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(activity);
        builder.setTitle(R.string.permission_hint_title);
        builder.setMessage(R.string.permission_hint_text);
        builder.setPositiveButton(R.string.permission_hint_positive,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The intent targets Settings.ACTION_MANAGE_WRITE_SETTINGS with a package
                        // URI and FLAG_ACTIVITY_NEW_TASK. If starting it throws, the error is
                        // logged and the chosen level is stored again, so the pick is kept.
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + activity.getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivityForResult(intent, 1240);
                        } catch (Exception e) {
                            Logger.error(e);
                            PowerSavingManager.setPowerLevel(levels[index]);
                        }
                    }
                });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining the permission drops the stored power level to 0.
                PowerSavingManager.setPowerLevel(0);
            }
        });
        builder.create().show();
    }
}
