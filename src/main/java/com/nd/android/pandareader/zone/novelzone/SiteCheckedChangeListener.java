package com.nd.android.pandareader.zone.novelzone;

import android.widget.CompoundButton;

/** One of the screen's site switches' listeners: no switch is given it. */
class SiteCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    SiteCheckedChangeListener(CommonBookChapterActivity activity) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }
}
