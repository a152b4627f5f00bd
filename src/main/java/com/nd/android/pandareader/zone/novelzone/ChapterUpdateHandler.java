package com.nd.android.pandareader.zone.novelzone;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Shows the cache's page once a page load ends: message 1 (loaded) takes the cache's chapters and
 * page into the screen; every message ends the waiting.
 */
class ChapterUpdateHandler extends Handler {

    static final int LOADED = 1;
    static final int FAILED = 0;

    private final CommonBookChapterActivity activity;

    ChapterUpdateHandler(CommonBookChapterActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    /** Loads the page of the screen's cache on a thread of its own, then tells activity.handler. */
    static void loadPage(final CommonBookChapterActivity activity, final int page) {
        activity.showWaiting(0);
        new Thread(() -> activity.handler.sendEmptyMessage(
                activity.chapterCache.loadPage(page) ? LOADED : FAILED)).start();
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.isFinishing()) {
            return;
        }
        if (msg.what == LOADED) {
            activity.chapters = activity.chapterCache.getChapters();
            activity.pageIndex = activity.chapterCache.getPageIndex();
            activity.pageCount = activity.chapterCache.getPageCount();
            activity.showChapters();
        }
        activity.hideWaiting();
    }
}
