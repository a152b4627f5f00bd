package com.nd.android.pandareader.zone.softwarecommend;

import android.view.View;

/** The back button of the screen: closes it. */
class SoftwareCommendBackListener implements View.OnClickListener {

    private final SoftwareCommend activity;

    SoftwareCommendBackListener(SoftwareCommend activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
