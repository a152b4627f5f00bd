/*
 * Finishes the activity handed in at construction when the bound view is clicked, so any screen
 * can use it.
 */
package com.nd.android.pandareader.zone.checkin;

import android.app.Activity;
import android.view.View;

/** The top bar's back: closes the screen. */
class BackClickListener implements View.OnClickListener {

    private final Activity activity;

    BackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
