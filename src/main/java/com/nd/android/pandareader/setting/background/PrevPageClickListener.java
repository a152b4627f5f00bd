/*
 * Steps back a page only while the page is above 1 and posts MSG_LOADED so the handler redraws the
 * grid; on page 1 a tap does nothing.
 */
package com.nd.android.pandareader.setting.background;

import android.view.View;

/** Shows the page of backgrounds before the current one. */
class PrevPageClickListener implements View.OnClickListener {

    private final BackgroundManager manager;

    PrevPageClickListener(BackgroundManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        if (manager.page > 1) {
            manager.page--;
            manager.handler.sendEmptyMessage(BackgroundHandler.MSG_LOADED);
        }
    }
}
