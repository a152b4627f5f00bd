/*
 * Keeps one indeterminate progress dialog for the activity: it is made on the first show, reused
 * by later shows, and dismiss acts only on a dialog that is showing. The cancelable flag is
 * stored, so a dialog made after setCancelable still gets it.
 */
package com.baidu.shucheng91.util;

import android.app.Activity;
import android.app.ProgressDialog;

/** A waiting dialog over an activity. */
public class ProgressHelper {

    private final Activity activity;
    private boolean cancelable = true;
    private ProgressDialog dialog;

    public ProgressHelper(Activity activity) {
        this.activity = activity;
    }

    public ProgressHelper setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
        return this;
    }

    /** Shows the dialog with the string resource as its message (0: no message). */
    public void show(int messageId) {
        // A missing or finishing activity gets no dialog, so no window is attached to a screen
        // that is going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setIndeterminate(true);
        }
        dialog.setCancelable(cancelable);
        dialog.setMessage(messageId == 0 ? null : activity.getString(messageId));
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
