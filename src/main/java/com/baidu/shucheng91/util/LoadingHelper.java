package com.baidu.shucheng91.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading dialog of an activity: a spinner with an optional message. The setters return this
 * helper so that a caller can chain them before show.
 */
public class LoadingHelper {

    private final Activity activity;
    private Dialog dialog;
    private TextView messageView;
    private boolean cancelable;
    private boolean showPercent;
    private int messageId;

    public LoadingHelper(Activity activity) {
        this.activity = activity;
    }

    /** For a context that wraps an activity (a dialog's context). */
    public LoadingHelper(Context context) {
        Context c = context;
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        this.activity = (Activity) c;
    }

    public LoadingHelper setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
        return this;
    }

    public LoadingHelper setShowPercent(boolean showPercent) {
        this.showPercent = showPercent;
        return this;
    }

    public LoadingHelper setMessage(int msgId) {
        this.messageId = msgId;
        return this;
    }

    /** Shows the dialog; a message id of 0 keeps the message set before, if any. */
    public void show(int msgId) {
        if (activity.isFinishing()) {
            return;
        }
        if (msgId != 0) {
            messageId = msgId;
        }
        if (dialog == null) {
            dialog = createDialog();
        }
        dialog.setCancelable(cancelable);
        if (messageId != 0) {
            messageView.setText(messageId);
        } else {
            messageView.setText(showPercent ? "0%" : "");
        }
        dialog.show();
    }

    /**
     * Shows a cancelable dialog while the task runs on a worker thread (its callers do their slow
     * work there); the dialog closes when the task ends.
     */
    public void showCancelable(final Runnable task) {
        setCancelable(true);
        show(0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
                }
            }
        }, "loading-task").start();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private Dialog createDialog() {
        Dialog created = new Dialog(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(activity));
        messageView = new TextView(activity);
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(messageView);
        created.setContentView(layout);
        return created;
    }
}
