package com.nd.android.pandareader.zone.novelzone;

/** Hands the chapter with the given 1-based number in the book to the screen's chapterHandler. */
class ChapterLoadThread extends Thread {

    private final CommonBookChapterActivity activity;
    private final int chapterNumber;

    ChapterLoadThread(CommonBookChapterActivity activity, int chapterNumber) {
        this.activity = activity;
        this.chapterNumber = chapterNumber;
    }

    @Override
    public void run() {
        activity.chapterHandler.obtainMessage(ChapterHandler.OPEN_CHAPTER, chapterNumber - 1, 0).sendToTarget();
    }
}
