/*
 * Shows the picked skin's name on the screen's skin label, looking it up by spinner position in
 * ThemeUtil's skin-name list; nothing is stored.
 */
package com.nd.android.pandareader.setting;

import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.util.theme.ThemeUtil;

/** The skin spinner: the picked skin's name is shown. */
class ThemeSpinnerListener implements AdapterView.OnItemSelectedListener {

    private final SettingTheme theme;

    ThemeSpinnerListener(SettingTheme theme) {
        this.theme = theme;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        theme.skinChooseLabel.setText(ThemeUtil.getSkinNames().get(position));
    }

    /**
     * An empty selection leaves the label showing the last picked name.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
