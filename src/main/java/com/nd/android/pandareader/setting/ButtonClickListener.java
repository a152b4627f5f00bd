package com.nd.android.pandareader.setting;

import android.view.View;

import com.nd.android.pandareader.R;

/**
 * The rows of the theme screen: the skin and the switch-mode rows open their dialogs; the day and
 * night rows preview that mode and slide in its scheme grid (once the schemes are read).
 */
class ButtonClickListener implements View.OnClickListener {

    private final SettingTheme theme;

    ButtonClickListener(SettingTheme theme) {
        this.theme = theme;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_skin_choose || id == R.id.layout_skin) {
            theme.showDialog(0);
        } else if (id == R.id.button_skin_changemode || id == R.id.layout_switch_type) {
            theme.showDialog(1);
        } else if (id == R.id.button_daymode || id == R.id.layout_daymode) {
            showMode(true);
        } else if (id == R.id.button_nightmode || id == R.id.layout_nightmode) {
            showMode(false);
        }
    }

    private void showMode(boolean day) {
        if (theme.schemeAdapter == null) {
            return;
        }
        theme.dayMode = day;
        if (theme.themeSettings.isDayMode() != day) {
            theme.themeSettings.setDayMode(day);
            theme.themeSettings.applyDayMode(theme);
        }
        SettingTheme.showNewLayout(theme, true);
    }
}
