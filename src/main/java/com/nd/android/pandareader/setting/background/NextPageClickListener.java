/*
 * Advances the page only while it is below the page count and posts MSG_LOADED so the handler
 * redraws the grid; on the last page a tap does nothing.
 */
package com.nd.android.pandareader.setting.background;

import android.view.View;

/** Shows the page of backgrounds after the current one. */
class NextPageClickListener implements View.OnClickListener {

    private final BackgroundManager manager;

    NextPageClickListener(BackgroundManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        if (manager.page < BackgroundHandler.pageCount(manager)) {
            manager.page++;
            manager.handler.sendEmptyMessage(BackgroundHandler.MSG_LOADED);
        }
    }
}
