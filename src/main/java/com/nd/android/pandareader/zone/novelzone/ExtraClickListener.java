package com.nd.android.pandareader.zone.novelzone;

import android.view.View;

/** The screen's extraListener: no view is given it. */
class ExtraClickListener implements View.OnClickListener {

    ExtraClickListener(CommonBookChapterActivity activity) {
    }

    @Override
    public void onClick(View v) {
    }
}
