/*
 * Closes the background preview with finish alone, so no result is set and the settings keep their
 * values.
 */
package com.nd.android.pandareader.setting.background;

import android.view.View;

/** Leaves the preview without a change. */
class BackClickListener implements View.OnClickListener {

    private final BackgroundViewer viewer;

    BackClickListener(BackgroundViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void onClick(View v) {
        viewer.finish();
    }
}
