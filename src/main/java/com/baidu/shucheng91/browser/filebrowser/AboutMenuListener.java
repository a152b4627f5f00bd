/*
 * Handles the about entry. It reads the app's versionName from the package manager and formats it,
 * with the app name, into the about string, which is shown in a dialog with a single OK button.
 */
package com.baidu.shucheng91.browser.filebrowser;

import android.view.View;
import android.content.pm.PackageManager;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;

/** The menu's about entry: the app's name and version in a dialog. */
class AboutMenuListener implements View.OnClickListener {

    private final FileBrowser browser;

    AboutMenuListener(FileBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(View v) {
        String version = "";
        try {
            // If the package is not found, the version stays empty and the dialog is still shown.
            version = browser.getPackageManager().getPackageInfo(browser.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        new AlertDialogBuilder.Builder(browser).setTitle(R.string.file_browser_menu_about)
                .setMessage(browser.getString(R.string.file_browser_about, browser.getString(R.string.app_name), version))
                .setPositiveButton(R.string.ok, null).show();
    }
}
