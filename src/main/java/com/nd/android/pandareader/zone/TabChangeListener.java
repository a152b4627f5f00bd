package com.nd.android.pandareader.zone;

import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.view.TabGroup;

/**
 * A store tab chosen: a page tab loads its page (the zone config's tab link) into the style list,
 * the search slot (the last tab) shows the search hint bar.
 */
class TabChangeListener implements com.baidu.shucheng91.common.view.TabChangeListener {

    private final BookStoreActivity activity;

    TabChangeListener(BookStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabChanged(int newIndex, int previousIndex, TabGroup sender) {
        activity.tabIndex = newIndex;
        if (activity.tabEntries == null || newIndex >= activity.tabEntries.length || activity.tabEntries[newIndex] == null) {
            BookStoreActivity.showSearchHint(activity);
            return;
        }
        BookStoreActivity.hideSearchHint(activity);
        if (activity.styleLayout != null) {
            activity.styleLayout.loadUrl(newIndex, UrlBuilder.build(activity.tabEntries[newIndex].href), true);
        }
    }
}
