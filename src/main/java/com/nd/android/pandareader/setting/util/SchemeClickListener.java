package com.nd.android.pandareader.setting.util;

import android.view.View;

import com.baidu.shucheng91.setting.ReaderSettings;
import com.nd.android.pandareader.setting.ColorScheme;
import com.nd.android.pandareader.setting.SettingManager;

/**
 * A tap on a scheme row (the row's tag is its position) applies the scheme: its background (an
 * image path for style 1, else its colour) and its text size; the list closes.
 */
class SchemeClickListener implements View.OnClickListener {

    private final SchemeManager manager;

    SchemeClickListener(SchemeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof Integer) {
            apply(manager, (Integer) v.getTag());
        }
    }

    static void apply(SchemeManager manager, int position) {
        ColorScheme scheme = manager.schemes[position];
        SettingManager settings = SettingManager.getInstance();
        if (scheme.getStyle() == 1) {
            settings.setBackgroundType(1);
            settings.setBackgroundImage(scheme.getBackgroundImage());
        } else {
            settings.setBackgroundType(2);
            settings.setBackgroundColor(scheme.getBackgroundColor());
        }
        ReaderSettings.setFontSize(scheme.getTextSize());
        manager.finish();
    }
}
