package com.nd.android.pandareader.share;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** The back key's close: goes back in the page's history, or closes the dialog. */
class DelayedCloseHandler extends Handler {

    private final WeiboDialog dialog;

    DelayedCloseHandler(WeiboDialog dialog) {
        super(Looper.getMainLooper());
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        dialog.handleBack(false);
    }
}
