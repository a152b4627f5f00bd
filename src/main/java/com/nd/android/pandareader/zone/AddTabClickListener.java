package com.nd.android.pandareader.zone;

import android.content.Intent;
import android.view.View;

/** The club's add button opens the channel list, where the reader picks and orders the channels. */
class AddTabClickListener implements View.OnClickListener {

    private final PyhActivity activity;

    AddTabClickListener(PyhActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, PyhChannelActivity.class));
    }
}
