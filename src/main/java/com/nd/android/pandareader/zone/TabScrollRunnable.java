package com.nd.android.pandareader.zone;

import android.view.View;

/** Scrolls the club's tab row so that the given tab stands in its middle (as far as the row goes). */
class TabScrollRunnable implements Runnable {

    private final PyhActivity activity;
    private final View tab;

    TabScrollRunnable(PyhActivity activity, View tab) {
        this.activity = activity;
        this.tab = tab;
    }

    @Override
    public void run() {
        if (activity.scrollView != null) {
            int x = tab.getLeft() - (activity.scrollView.getWidth() - tab.getWidth()) / 2;
            activity.scrollView.smoothScrollTo(Math.max(0, x), 0);
        }
    }
}
