package com.nd.android.pandareader.zone;

import android.view.View;

/** The club's error page retry button loads the club again. */
class ReloadClickListener implements View.OnClickListener {

    private final PyhActivity activity;

    ReloadClickListener(PyhActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.refresh();
    }
}
