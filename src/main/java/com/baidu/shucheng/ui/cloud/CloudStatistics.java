/*
 * Sends one named analytics event for each cloud screen action, always through the application's
 * base context; the methods keep no state and may be called in any order.
 */
package com.baidu.shucheng.ui.cloud;

import com.baidu.shucheng91.ApplicationInit;

import cn.computron.stat.Analytics;

/** The cloud screens' events for the analytics. */
public class CloudStatistics {

    public static void onStoreTabSelected() {
        Analytics.onEvent(ApplicationInit.baseContext, "cloud_store_tab");
    }

    public static void onCloudTabSelected() {
        Analytics.onEvent(ApplicationInit.baseContext, "cloud_disk_tab");
    }

    public static void onSearchClick() {
        Analytics.onEvent(ApplicationInit.baseContext, "cloud_search_click");
    }

    public static void onUploadClick() {
        Analytics.onEvent(ApplicationInit.baseContext, "cloud_upload_click");
    }

    /**
     * Records the same event as onUploadClick, so a click logged through either name counts as one
     * upload click.
     */
    public static void logUploadClick() {
        onUploadClick();
    }

    public static void onDownloadClick() {
        Analytics.onEvent(ApplicationInit.baseContext, "cloud_download_click");
    }
}
