package com.nd.android.pandareader.setting;

import android.view.View;

/** A long press on a saved scheme that neither mode uses removes it (off the main thread). */
class SchemeLongClickListener implements View.OnLongClickListener {

    private final SettingTheme theme;

    SchemeLongClickListener(SettingTheme theme) {
        this.theme = theme;
    }

    @Override
    public boolean onLongClick(View v) {
        if (!(v.getTag() instanceof String)) {
            return false;
        }
        String name = (String) v.getTag();
        if (name.equals(theme.themeSettings.getDaySchemeName()) || name.equals(theme.themeSettings.getNightSchemeName())) {
            return false;
        }
        SettingTheme.startSchemeThread(theme, name);
        return true;
    }
}
