package com.nd.android.pandareader.zone;

import android.view.View;

/** The order editor's done button: saves the order and closes. */
class DoneClickListener implements View.OnClickListener {

    private final PyhEditActivity activity;

    DoneClickListener(PyhEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveAndExit();
    }
}
