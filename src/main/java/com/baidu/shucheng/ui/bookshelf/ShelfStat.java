/*
 * Sends the shelf's analytics events under fixed event names through the application context.
 */
package com.baidu.shucheng.ui.bookshelf;

import com.baidu.shucheng91.ApplicationInit;

import cn.computron.stat.Analytics;

/** The shelf's analytics events. */
public class ShelfStat {

    public static void onShelfCreated() {
        Analytics.onEvent(ApplicationInit.appContext, "shelf_created");
    }

    public static void onEditStart() {
        Analytics.onEvent(ApplicationInit.appContext, "shelf_edit_start");
    }

    public static void onSortClick() {
        Analytics.onEvent(ApplicationInit.appContext, "shelf_sort");
    }

    public static void onImportMenuShow() {
        Analytics.onEvent(ApplicationInit.appContext, "shelf_import_menu");
    }

    /** A choice in the import menu (local, style, cloud, recent, wifi, baidu). */
    public static void onImportMenuClick(String item) {
        // The event name is the prefix plus the item, so "wifi" gives "shelf_import_wifi".
        Analytics.onEvent(ApplicationInit.appContext, "shelf_import_" + item);
    }
}
