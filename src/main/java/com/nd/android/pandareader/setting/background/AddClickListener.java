package com.nd.android.pandareader.setting.background;

import android.app.Activity;
import android.view.View;

/**
 * Takes the previewed background as the reading background (as the picker's tap does: an image by
 * its path as type 1, anything else as a colour, type 2) and closes the preview.
 */
class AddClickListener implements View.OnClickListener {

    private final BackgroundViewer viewer;

    AddClickListener(BackgroundViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void onClick(View v) {
        BackgroundItem item = viewer.background;
        if (item.getType() == 1) {
            viewer.settings.setBackgroundType(1);
            viewer.settings.setBackgroundImage(item.getImagePath());
        } else {
            viewer.settings.setBackgroundType(2);
            viewer.settings.setBackgroundColor(item.getColor());
        }
        viewer.setResult(Activity.RESULT_OK);
        viewer.finish();
    }
}
