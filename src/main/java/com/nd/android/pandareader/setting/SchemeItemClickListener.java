package com.nd.android.pandareader.setting;

import android.view.View;
import android.widget.AdapterView;

/**
 * A scheme cell: the scheme becomes the shown mode's (that mode is saved as the user's), the grid
 * slides out; the cell after the schemes opens the saved-scheme list.
 */
class SchemeItemClickListener implements AdapterView.OnItemClickListener {

    private final SettingTheme theme;

    SchemeItemClickListener(SettingTheme theme) {
        this.theme = theme;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (theme.schemeAdapter.getItem(position) == null) {
            theme.schemeClickListener.onClick(view);
            return;
        }
        SettingTheme.applySchemeAt(theme, position);
        theme.themeSettings.saveDayMode(theme.dayMode);
        theme.refreshHandler.sendEmptyMessage(0);
        SettingTheme.showNewLayout(theme, false);
    }
}
