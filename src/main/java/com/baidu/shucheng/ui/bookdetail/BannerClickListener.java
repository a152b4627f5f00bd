package com.baidu.shucheng.ui.bookdetail;

import android.text.TextUtils;
import android.view.View;

import com.baidu.shucheng.modularize.common.ModuleRouter;

/** A tap on the older detail's topic banner opens the topic's link. */
class BannerClickListener implements View.OnClickListener {

    private final TopicBannerCallback callback;

    BannerClickListener(TopicBannerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        if (!TextUtils.isEmpty(callback.url)) {
            ModuleRouter.open(callback.activity, callback.url);
        }
    }
}
