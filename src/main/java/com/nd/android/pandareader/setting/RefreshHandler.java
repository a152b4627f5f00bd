/*
 * Runs on the main looper, so any thread can send a message that redraws the day and night labels
 * and the demo panel from the stored scheme names.
 */
package com.nd.android.pandareader.setting;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nd.android.pandareader.util.AppUtils;

/** A scheme was applied: the mode labels and the preview show it. */
class RefreshHandler extends Handler {

    private final SettingTheme theme;

    RefreshHandler(SettingTheme theme) {
        super(Looper.getMainLooper());
        this.theme = theme;
    }

    @Override
    public void handleMessage(Message msg) {
        // A message can arrive after the screen starts finishing, and then its views are left
        // alone.
        if (theme.isFinishing()) {
            return;
        }
        theme.dayModeLabel.setText(AppUtils.getSchemeDisplayName(theme.themeSettings.getDaySchemeName()));
        theme.nightModeLabel.setText(AppUtils.getSchemeDisplayName(theme.themeSettings.getNightSchemeName()));
        theme.refreshDemoPanel();
    }
}
