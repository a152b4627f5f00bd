/*
 * Sets the gravity toggle on the theme screen to the opposite of the stored gravity-switch
 * setting; the toggle's own state is not read and no setting is written here.
 */
package com.nd.android.pandareader.setting;

import android.view.View;
import android.widget.ToggleButton;

import com.nd.android.pandareader.R;

/** The shake button turns the shake switch over. */
class SkinChangeClickListener implements View.OnClickListener {

    private final SettingTheme theme;

    SkinChangeClickListener(SettingTheme theme) {
        this.theme = theme;
    }

    @Override
    public void onClick(View v) {
        ((ToggleButton) theme.findViewById(R.id.setting_checkBox_gravitationSwitch))
                .setChecked(!theme.themeSettings.isGravitySwitchEnabled());
    }
}
