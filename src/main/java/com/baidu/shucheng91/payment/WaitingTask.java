package com.baidu.shucheng91.payment;

import android.app.Activity;

/**
 * Work a screen runs behind its waiting dialog: BaseActivity.showWaiting(Runnable) runs it on a
 * worker thread and closes the dialog when it ends; run() called directly does it in place.
 * Results reach the screen through post (its main thread).
 */
public abstract class WaitingTask implements Runnable {

    protected final Activity activity;

    protected WaitingTask(Activity activity) {
        this.activity = activity;
    }

    protected void post(Runnable result) {
        activity.runOnUiThread(result);
    }
}
