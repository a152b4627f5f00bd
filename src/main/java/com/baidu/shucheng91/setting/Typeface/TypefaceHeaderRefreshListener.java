/*
 * Connects the pull-down refresh header to the font screen, calling the activity's reload on each
 * pull.
 */
package com.baidu.shucheng91.setting.Typeface;

import com.baidu.shucheng91.common.view.HeaderRefreshListener;

/** Pulling the list down fetches the fonts again. */
class TypefaceHeaderRefreshListener implements HeaderRefreshListener {

    private final TypefaceActivity activity;

    TypefaceHeaderRefreshListener(TypefaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.reload();
    }
}
