/*
 * Each toggle of the shake switch is written to the theme settings, and the spinner, button and
 * row that pick how a shake changes the skin are turned on or off with it.
 */
package com.nd.android.pandareader.setting;

import android.widget.CompoundButton;

import com.nd.android.pandareader.R;

/** The shake switch: kept, and the switch-mode choices follow it. */
class GravitationSwitchListener implements CompoundButton.OnCheckedChangeListener {

    private final SettingTheme theme;

    GravitationSwitchListener(SettingTheme theme) {
        this.theme = theme;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        theme.themeSettings.setGravitySwitchEnabled(isChecked);
        theme.selectSwitchModeSpinner.setEnabled(isChecked);
        // This button gets the selected state, not the disabled state, so only its look follows
        // the switch.
        theme.skinChangeButton.setSelected(isChecked);
        theme.skinChangeModeButton.setEnabled(isChecked);
        theme.findViewById(R.id.layout_switch_type).setEnabled(isChecked);
    }
}
