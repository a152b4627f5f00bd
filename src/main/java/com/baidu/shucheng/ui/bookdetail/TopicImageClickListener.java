/*
 * On a click, opens the callback's url through ModuleRouter with the callback's activity; an empty
 * or null url does nothing. Both fields are read at click time, so later changes to the callback
 * take effect.
 */
package com.baidu.shucheng.ui.bookdetail;

import android.text.TextUtils;
import android.view.View;

import com.baidu.shucheng.modularize.common.ModuleRouter;

/** A tap on the detail's topic image opens the topic's link. */
class TopicImageClickListener implements View.OnClickListener {

    private final TopicImageCallback callback;

    TopicImageClickListener(TopicImageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        if (!TextUtils.isEmpty(callback.url)) {
            ModuleRouter.open(callback.activity, callback.url);
        }
    }
}
