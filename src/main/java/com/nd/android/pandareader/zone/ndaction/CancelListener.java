package com.nd.android.pandareader.zone.ndaction;

import android.content.DialogInterface;

/**
 * Cancel of a recharge dialog: the dialog closes and nothing is paid.
 */
class CancelListener implements DialogInterface.OnClickListener {

    CancelListener(RechargePandaCoinNdAction action) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
