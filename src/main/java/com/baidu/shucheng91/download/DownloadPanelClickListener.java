package com.baidu.shucheng91.download;

import android.view.View;

import com.baidu.shucheng91.R;

/**
 * The panel's buttons: close cancels the download, hide leaves it running in the service.
 */
class DownloadPanelClickListener implements View.OnClickListener {

    private final NewDownloadPanel panel;

    DownloadPanelClickListener(NewDownloadPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_download_close && panel.downloadServiceHelper != null && panel.downloadData != null) {
            panel.downloadServiceHelper.cancelDownload(panel.downloadData.getId());
        }
        panel.finish();
    }
}
