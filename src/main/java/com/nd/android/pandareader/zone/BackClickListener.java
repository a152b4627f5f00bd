package com.nd.android.pandareader.zone;

import android.view.View;

/** The channel list's back button: saves the order and the choice, then closes. */
class BackClickListener implements View.OnClickListener {

    private final PyhChannelActivity activity;

    BackClickListener(PyhChannelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveOrderAndClose();
    }
}
