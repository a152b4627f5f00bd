package com.baidu.shucheng91.browser.helper;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The screen that browses and downloads files for the browser screens (download dialog,
 * purchase hint).
 */
public class BrowserHelper {

    private final WeakReference<Activity> activity;

    private BrowserHelper(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public static BrowserHelper getInstance(Activity activity) {
        return new BrowserHelper(activity);
    }
}
