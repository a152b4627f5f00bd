package com.nd.android.pandareader.setting;

import android.view.View;
import android.widget.AdapterView;

/** A long press on a scheme cell: as the scheme long-click listener. */
class SchemeItemLongClickListener implements AdapterView.OnItemLongClickListener {

    private final SettingTheme theme;

    SchemeItemLongClickListener(SettingTheme theme) {
        this.theme = theme;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return theme.schemeLongClickListener.onLongClick(view);
    }
}
