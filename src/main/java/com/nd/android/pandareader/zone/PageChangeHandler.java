package com.nd.android.pandareader.zone;

import android.support.v4.view.ViewPager;

/** A page turned in the club's pager selects its tab (without turning the page again). */
class PageChangeHandler extends ViewPager.SimpleOnPageChangeListener {

    private final PyhActivity activity;

    PageChangeHandler(PyhActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        if (activity.tabGroup != null) {
            activity.ignoreTabChange = true;
            activity.tabGroup.setSelectedTabIndex(position, true);
            activity.ignoreTabChange = false;
        }
    }
}
