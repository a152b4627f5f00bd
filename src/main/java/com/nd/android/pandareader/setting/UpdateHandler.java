package com.nd.android.pandareader.setting;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** The scheme folder changed (a scheme was removed): the screen is built again and reads it anew. */
class UpdateHandler extends Handler {

    private final SettingTheme theme;

    UpdateHandler(SettingTheme theme) {
        super(Looper.getMainLooper());
        this.theme = theme;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!theme.isFinishing()) {
            theme.recreate();
        }
    }
}
