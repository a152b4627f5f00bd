package com.nd.android.pandareader.setting;

import android.content.DialogInterface;

/** A cancelled skin or switch-mode dialog is dropped, as a dismissed one is. */
class DialogCancelListener implements DialogInterface.OnCancelListener {

    private final SettingTheme theme;
    private final int id;

    DialogCancelListener(SettingTheme theme, int id) {
        this.theme = theme;
        this.id = id;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        theme.removeDialog(id);
    }
}
