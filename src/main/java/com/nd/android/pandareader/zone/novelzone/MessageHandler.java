package com.nd.android.pandareader.zone.novelzone;

import android.os.Handler;
import android.os.Looper;

/** The screen's messageHandler: nothing sends it a message. */
class MessageHandler extends Handler {

    MessageHandler(CommonBookChapterActivity activity) {
        super(Looper.getMainLooper());
    }
}
