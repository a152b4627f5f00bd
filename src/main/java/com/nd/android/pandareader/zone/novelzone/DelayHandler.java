/*
 * Runs on the main looper, so the paging bar is only touched from the UI thread. Messages with
 * another code, or ones that arrive once the screen is finishing, do nothing.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.nd.android.pandareader.R;

/** Message 0, sent a little after the list shows: shows the paging bar. */
class DelayHandler extends Handler {

    private final CommonBookChapterActivity activity;

    DelayHandler(CommonBookChapterActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0 && !activity.isFinishing()) {
            activity.findViewById(R.id.bottom).setVisibility(View.VISIBLE);
        }
    }
}
