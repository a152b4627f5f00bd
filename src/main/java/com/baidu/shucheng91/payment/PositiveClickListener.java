/*
 * Each buy click creates a new LoginManager, kept on the hint, which buys for a signed-in user or
 * opens sign-in first.
 */
package com.baidu.shucheng91.payment;

import android.content.DialogInterface;

/** The purchase hint's buy button: the purchase starts (LoginManager). */
class PositiveClickListener implements DialogInterface.OnClickListener {

    private final PurchaseHintActivity activity;

    PositiveClickListener(PurchaseHintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Assigned before start so DismissListener finds it non-null when the dialog closes and
        // does not report cancelled.
        activity.loginManager = new LoginManager(activity);
        activity.loginManager.start();
    }
}
