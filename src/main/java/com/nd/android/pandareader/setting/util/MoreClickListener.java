/*
 * Hands the tap to a new DownloadMoreClickListener for the same screen, so both buttons give the
 * same result.
 */
package com.nd.android.pandareader.setting.util;

import android.view.View;

/** The "more" entry: as the download-more button. */
class MoreClickListener implements View.OnClickListener {

    private final SchemeManager manager;

    MoreClickListener(SchemeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        new DownloadMoreClickListener(manager).onClick(v);
    }
}
