package com.nd.android.pandareader.setting;

/** Behind the wait sign: the schemes are read (defaults written when there are none), then the screen is told. */
class WaitCallback implements Runnable {

    private final SettingTheme theme;

    WaitCallback(SettingTheme theme) {
        this.theme = theme;
    }

    @Override
    public void run() {
        theme.initSchemes();
        theme.handler.sendEmptyMessage(0);
    }
}
