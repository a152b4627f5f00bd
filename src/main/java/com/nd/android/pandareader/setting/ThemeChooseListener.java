package com.nd.android.pandareader.setting;

import android.content.DialogInterface;

import com.nd.android.pandareader.util.theme.ThemeUtil;

/** A skin picked in the skin dialog is shown as the chosen one. */
class ThemeChooseListener implements DialogInterface.OnClickListener {

    private final SettingTheme theme;

    ThemeChooseListener(SettingTheme theme) {
        this.theme = theme;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        theme.skinChooseLabel.setText(ThemeUtil.getSkinNames().get(which));
        dialog.dismiss();
    }
}
