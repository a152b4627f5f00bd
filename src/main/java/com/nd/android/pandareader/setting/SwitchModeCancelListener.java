/*
 * Closes the switch-mode dialog with cancel, so any cancel listener on the dialog runs; the held
 * screen is not used and no setting changes.
 */
package com.nd.android.pandareader.setting;

import android.content.DialogInterface;

/** Cancel: the dialog closes and nothing changes. */
class SwitchModeCancelListener implements DialogInterface.OnClickListener {

    private final SettingTheme theme;

    SwitchModeCancelListener(SettingTheme theme) {
        this.theme = theme;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
