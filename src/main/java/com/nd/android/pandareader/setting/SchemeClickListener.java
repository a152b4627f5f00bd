package com.nd.android.pandareader.setting;

import android.content.Intent;
import android.view.View;

import com.nd.android.pandareader.setting.util.SchemeManager;

/** The cell after the schemes: opens the saved-scheme list; back here, the schemes are read again. */
class SchemeClickListener implements View.OnClickListener {

    private final SettingTheme theme;

    SchemeClickListener(SettingTheme theme) {
        this.theme = theme;
    }

    @Override
    public void onClick(View v) {
        SettingTheme.setLoadPending(theme);
        theme.themeSettings.setReloadFlag(1);
        theme.startActivity(new Intent(theme, SchemeManager.class));
    }
}
