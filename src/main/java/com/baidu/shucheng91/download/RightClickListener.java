/*
 * Closes the download dialog when its cancel button is pressed, without starting anything.
 */
package com.baidu.shucheng91.download;

import android.view.View;

/**
 * The download dialog's cancel button.
 */
class RightClickListener implements View.OnClickListener {

    private final DownloadDialogActivity activity;

    RightClickListener(DownloadDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Nothing has been queued yet, so closing the dialog is all cancel needs to do.
        activity.finish();
    }
}
