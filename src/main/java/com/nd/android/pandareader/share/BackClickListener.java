package com.nd.android.pandareader.share;

import android.view.View;

/** The top bar's back: goes back in the page's history, or closes the dialog. */
class BackClickListener implements View.OnClickListener {

    private final WeiboDialog dialog;

    BackClickListener(WeiboDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.handleBack(false);
    }
}
