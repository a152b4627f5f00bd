package com.nd.android.pandareader.setting;

import android.content.DialogInterface;

/** A skin switch mode picked in its dialog (0 at random, 1 in order) is kept and shown. */
class SwitchModeChooseListener implements DialogInterface.OnClickListener {

    private final SettingTheme theme;

    SwitchModeChooseListener(SettingTheme theme) {
        this.theme = theme;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        theme.themeSettings.setSkinSwitchMode(which);
        theme.skinChangeModeLabel.setText(theme.switchModeNames[which]);
        theme.selectSwitchModeSpinner.setSelection(which);
        dialog.dismiss();
    }
}
