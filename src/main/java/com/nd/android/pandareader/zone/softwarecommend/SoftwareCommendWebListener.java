/*
 * Ties the page's load events to the screen's waiting sign. A start shows it, and either a finish
 * or an error hides it, so a failed load does not leave it showing; URL overrides change nothing.
 */
package com.nd.android.pandareader.zone.softwarecommend;

import com.baidu.shucheng91.common.view.WebClientListener;

/** Shows the screen's waiting sign while its page loads. */
class SoftwareCommendWebListener implements WebClientListener {

    private final SoftwareCommend activity;

    SoftwareCommendWebListener(SoftwareCommend activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted() {
        activity.showWaiting(0);
    }

    @Override
    public void onPageFinished() {
        activity.hideWaiting();
    }

    @Override
    public void onPageError() {
        activity.hideWaiting();
    }

    @Override
    public void onOverrideUrlLoading() {
    }
}
