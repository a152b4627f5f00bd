package com.nd.android.pandareader.zone.novelzone;

import android.view.View;

/** Shows the page after the current one (none after the last). */
class NextPageClickListener implements View.OnClickListener {

    private final CommonBookChapterActivity activity;

    NextPageClickListener(CommonBookChapterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.pageIndex < activity.pageCount) {
            ChapterUpdateHandler.loadPage(activity, activity.pageIndex + 1);
        }
    }
}
