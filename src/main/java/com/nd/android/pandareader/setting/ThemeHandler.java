package com.nd.android.pandareader.setting;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Message 0: the schemes are there (read now if not yet); the grid takes its taps and the preview is drawn. */
class ThemeHandler extends Handler {

    private final SettingTheme theme;

    ThemeHandler(SettingTheme theme) {
        super(Looper.getMainLooper());
        this.theme = theme;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 0 || theme.isFinishing()) {
            return;
        }
        theme.loadPending = false;
        if (theme.schemeAdapter == null) {
            theme.initSchemes();
        }
        theme.schemeGrid.setOnItemClickListener(theme.schemeItemClickListener);
        theme.schemeGrid.setOnItemLongClickListener(theme.schemeItemLongClickListener);
        theme.refreshDemoPanel();
    }
}
