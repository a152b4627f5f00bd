package com.nd.android.pandareader.setting;

import android.view.View;
import android.widget.AdapterView;

/** The switch-mode spinner: the picked mode (0 at random, 1 in order) is kept and shown. */
class SwitchModeSelectedListener implements AdapterView.OnItemSelectedListener {

    private final SettingTheme theme;

    SwitchModeSelectedListener(SettingTheme theme) {
        this.theme = theme;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        theme.themeSettings.setSkinSwitchMode(position);
        theme.skinChangeModeLabel.setText(theme.switchModeNames[position]);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
