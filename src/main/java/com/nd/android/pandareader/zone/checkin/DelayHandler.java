package com.nd.android.pandareader.zone.checkin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Message 1000: the pages are built again, now that the pager has its width. */
class DelayHandler extends Handler {

    private final CheckinActivity activity;

    DelayHandler(CheckinActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1000 && !activity.isFinishing()) {
            CheckinActivity.showCheckinPages(activity);
        }
    }
}
