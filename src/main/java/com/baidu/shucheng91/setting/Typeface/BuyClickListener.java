package com.baidu.shucheng91.setting.Typeface;

import android.view.View;

/** A priced font's buy button: the payment task buys it, then it is fetched. */
class BuyClickListener implements View.OnClickListener {

    private final TypefaceActivity activity;

    BuyClickListener(TypefaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startFontDownload((TypefaceEntity) v.getTag(), false);
    }
}
