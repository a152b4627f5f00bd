package com.nd.android.pandareader.zone.novelzone;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.shucheng.reader.ReaderLauncher;

/** OPEN_CHAPTER (arg1: the chapter's 0-based index): ends the waiting and opens the book there in the reader. */
class ChapterHandler extends Handler {

    static final int OPEN_CHAPTER = 1;

    private final CommonBookChapterActivity activity;

    ChapterHandler(CommonBookChapterActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.hideWaiting();
        if (msg.what == OPEN_CHAPTER && !activity.isFinishing()) {
            ReaderLauncher.launch(activity, activity.chapterCache.getBookId(), "", "", String.valueOf(msg.arg1), "0", "",
                    false, false, false);
        }
    }
}
