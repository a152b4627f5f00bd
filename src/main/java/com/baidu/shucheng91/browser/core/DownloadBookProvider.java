package com.baidu.shucheng91.browser.core;

import android.app.Activity;

/** Gives the shelf the books the download service fetched for the screen it was made for. */
public class DownloadBookProvider {
    private final Activity activity;

    private DownloadBookProvider(Activity activity) {
        this.activity = activity;
    }

    public static DownloadBookProvider create(Activity activity) {
        return new DownloadBookProvider(activity);
    }

    public Activity getActivity() {
        return activity;
    }
}
