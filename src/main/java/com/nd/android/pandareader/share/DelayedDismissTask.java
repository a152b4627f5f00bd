package com.nd.android.pandareader.share;

/** Closes the sign-in dialog (as the back button does without its history) a moment after going back. */
class DelayedDismissTask implements Runnable {

    private final WeiboDialog dialog;

    DelayedDismissTask(WeiboDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.handleBack(true);
    }
}
