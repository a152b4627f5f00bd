package com.baidu.shucheng91.zone.ndaction;

import android.content.DialogInterface;

/** Closes the network choice of a wxentry download without downloading. */
class CancelListener implements DialogInterface.OnClickListener {

    CancelListener(WXEntryNdAction type) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
