package com.nd.android.pandareader.share;

import com.nd.android.pandareader.common.LoadingListener;

/** The dialog is loading while its loading sign shows. */
class WeiboLoginListener implements LoadingListener {

    private final WeiboDialog dialog;

    WeiboLoginListener(WeiboDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean isLoading() {
        return dialog.isLoading();
    }
}
