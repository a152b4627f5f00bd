/*
 * Opens PyhEditActivity with the chosen channels for a result under request code 1. When no
 * channel is chosen, or the list is null, the tap does nothing.
 */
package com.nd.android.pandareader.zone;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

/** The channel list's edit button: opens the order editor on the chosen channels (request 1). */
class EditClickListener implements View.OnClickListener {

    private final PyhChannelActivity activity;

    EditClickListener(PyhChannelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ArrayList chosen = PyhChannelActivity.collectSelectedChannels(activity);
        if (chosen == null || chosen.isEmpty()) {
            return;
        }
        Intent intent = new Intent(activity, PyhEditActivity.class);
        // The ArrayList is sent as a Serializable extra, so each of its elements must be
        // serializable.
        intent.putExtra("edit_list", chosen);
        activity.startActivityForResult(intent, 1);
    }
}
