package com.nd.android.pandareader.zone.novelzone;

import java.util.TimerTask;

/** The menu's download: fetches the current page of the list again, then lets the screen show it. */
class DownloadTask extends TimerTask {

    private final CommonBookChapterActivity activity;

    DownloadTask(CommonBookChapterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        boolean loaded = activity.chapterCache.loadPage(activity.pageIndex);
        CommonBookChapterActivity.resetDownloading(activity);
        activity.handler.sendEmptyMessage(loaded ? ChapterUpdateHandler.LOADED : ChapterUpdateHandler.FAILED);
    }
}
