/*
 * Hands the dialog's download to NewDownloadPanel as a Parcelable extra, then closes the dialog.
 */
package com.baidu.shucheng91.download;

import android.content.Intent;
import android.view.View;

/**
 * The download dialog's download button: the download panel takes the download over.
 */
class LeftClickListener implements View.OnClickListener {

    private final DownloadDialogActivity activity;

    LeftClickListener(DownloadDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Without data no panel opens, but the dialog still closes.
        if (activity.downloadData != null) {
            Intent intent = new Intent(activity, NewDownloadPanel.class);
            // The cast picks the Parcelable overload of putExtra.
            intent.putExtra("download_data", (android.os.Parcelable) activity.downloadData);
            activity.startActivity(intent);
        }
        activity.finish();
    }
}
