package com.baidu.shucheng91.payment;

import android.app.Activity;
import android.content.DialogInterface;

/** The purchase hint's cancel button: nothing is bought, the reader is told so (request 6010's answer). */
class NegativeClickListener implements DialogInterface.OnClickListener {

    private final PurchaseHintActivity activity;

    NegativeClickListener(PurchaseHintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onActivityResult(6010, Activity.RESULT_CANCELED, null);
    }
}
