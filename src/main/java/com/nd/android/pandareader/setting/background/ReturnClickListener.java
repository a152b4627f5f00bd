/*
 * Finishes the picker without setting a result or changing any background setting.
 */
package com.nd.android.pandareader.setting.background;

import android.view.View;

/** Leaves the picker without a change. */
class ReturnClickListener implements View.OnClickListener {

    private final BackgroundManager manager;

    ReturnClickListener(BackgroundManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        manager.finish();
    }
}
