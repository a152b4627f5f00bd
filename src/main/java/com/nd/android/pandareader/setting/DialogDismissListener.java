package com.nd.android.pandareader.setting;

import android.content.DialogInterface;

/** A closed skin or switch-mode dialog is dropped, so the next one is built with the current choice checked. */
class DialogDismissListener implements DialogInterface.OnDismissListener {

    private final SettingTheme theme;
    private final int id;

    DialogDismissListener(SettingTheme theme, int id) {
        this.theme = theme;
        this.id = id;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        theme.removeDialog(id);
    }
}
