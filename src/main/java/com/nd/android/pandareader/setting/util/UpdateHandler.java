/*
 * On the main thread, reloads the schemes first and then sets the views up again, so the list is
 * rebuilt from the new data; a finishing screen is left alone.
 */
package com.nd.android.pandareader.setting.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Reads the scheme folder again and shows the list anew. */
class UpdateHandler extends Handler {

    private final SchemeManager manager;

    UpdateHandler(SchemeManager manager) {
        super(Looper.getMainLooper());
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!manager.isFinishing()) {
            manager.loadSchemes();
            manager.setupViews();
        }
    }
}
