package com.baidu.shucheng91.payment;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The purchase hint's dialog went away. Closed without either button (back key): like cancel. After
 * the buy button the purchase goes on; after cancel the hint is already finishing.
 */
class DismissListener implements DialogInterface.OnDismissListener {

    private final PurchaseHintActivity activity;

    DismissListener(PurchaseHintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (activity.loginManager == null && !activity.isFinishing()) {
            activity.onActivityResult(6010, Activity.RESULT_CANCELED, null);
        }
    }
}
