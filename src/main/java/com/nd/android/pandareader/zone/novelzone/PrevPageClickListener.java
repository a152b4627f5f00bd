package com.nd.android.pandareader.zone.novelzone;

import android.view.View;

/** Shows the page before the current one (none before the first). */
class PrevPageClickListener implements View.OnClickListener {

    private final CommonBookChapterActivity activity;

    PrevPageClickListener(CommonBookChapterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.pageIndex > 1) {
            ChapterUpdateHandler.loadPage(activity, activity.pageIndex - 1);
        }
    }
}
