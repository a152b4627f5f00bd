/*
 * Opens the app's settings screen when the settings entry of the file browser's menu is tapped,
 * using the browser screen as the Intent's context.
 */
package com.baidu.shucheng91.browser.filebrowser;

import android.view.View;
import android.content.Intent;

import com.baidu.shucheng91.setting.Setting;

/** The menu's settings entry: opens the settings screen. */
class SettingMenuListener implements View.OnClickListener {

    private final FileBrowser browser;

    SettingMenuListener(FileBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(View v) {
        browser.startActivity(new Intent(browser, Setting.class));
    }
}
