package com.baidu.shucheng91.setting.Typeface;

import android.view.View;

/** A tap on a font's name uses the font (after fetching it if needed). */
class FontClickListener implements View.OnClickListener {

    private final TypefaceActivity activity;

    FontClickListener(TypefaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onFontSelected(v);
    }
}
