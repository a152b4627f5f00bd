package com.nd.android.pandareader.setting;

import android.view.View;

/** The scheme grid's back button: the grid slides out. */
class BackButtonClickListener implements View.OnClickListener {

    private final SettingTheme theme;

    BackButtonClickListener(SettingTheme theme) {
        this.theme = theme;
    }

    @Override
    public void onClick(View v) {
        SettingTheme.showNewLayout(theme, false);
    }
}
