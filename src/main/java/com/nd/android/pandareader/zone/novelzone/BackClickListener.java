package com.nd.android.pandareader.zone.novelzone;

import android.view.View;

/** The top bar's back: closes the chapter list. */
class BackClickListener implements View.OnClickListener {

    private final CommonBookChapterActivity activity;

    BackClickListener(CommonBookChapterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
