/*
 * Forwards the check-in pager's page events to the strip's userPageListener when one is set. A
 * page selection also moves the strip's dot highlight.
 */
package com.nd.android.pandareader.zone.checkin;

import android.support.v4.view.ViewPager;

/** Selects the strip's dot of the shown page, and passes the page changes on to the strip's listener. */
class DotPageListener implements ViewPager.OnPageChangeListener {

    private final CheckinPagerStrip strip;

    DotPageListener(CheckinPagerStrip strip) {
        this.strip = strip;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (strip.userPageListener != null) {
            strip.userPageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The dot moves before forwarding, so the user listener sees the strip already updated.
        CheckinPagerStrip.selectDot(strip, position);
        if (strip.userPageListener != null) {
            strip.userPageListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (strip.userPageListener != null) {
            strip.userPageListener.onPageScrollStateChanged(state);
        }
    }
}
