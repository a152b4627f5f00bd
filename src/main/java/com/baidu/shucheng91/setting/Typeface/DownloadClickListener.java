package com.baidu.shucheng91.setting.Typeface;

import android.view.View;

/** A font's download button: the font is fetched (its row's tag). */
class DownloadClickListener implements View.OnClickListener {

    private final TypefaceActivity activity;

    DownloadClickListener(TypefaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startFontDownload((TypefaceEntity) v.getTag(), false);
    }
}
