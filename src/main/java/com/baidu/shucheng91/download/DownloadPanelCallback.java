package com.baidu.shucheng91.download;

import com.baidu.shucheng91.R;

/**
 * Shows the panel's download progress; a finished download closes the panel, a failed one says
 * so. Called on the download's thread.
 */
class DownloadPanelCallback extends DownloadCallback {

    private final NewDownloadPanel panel;

    DownloadPanelCallback(NewDownloadPanel panel) {
        // The download service records the download; the panel only shows it.
        super(panel, null);
        this.panel = panel;
    }

    @Override
    public void onProgress(int requestCode, int permille) {
        panel.runOnUiThread(() -> {
            panel.progressBar.setProgress(permille / 10);
            panel.progressText.setText(panel.getString(R.string.download_percent, permille / 10));
        });
    }

    @Override
    public void onStatus(int requestCode, int httpStatus) {
        panel.runOnUiThread(() -> {
            if (httpStatus >= 200 && httpStatus < 300) {
                panel.finish();
            } else {
                panel.progressText.setText(R.string.download_failed);
            }
        });
    }
}
