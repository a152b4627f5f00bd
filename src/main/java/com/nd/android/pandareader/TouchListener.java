package com.nd.android.pandareader;

import android.view.MotionEvent;
import android.view.View;

/** A touch on the page hides the bookmark button, as a touch on the screen does; the page gets the touch too. */
class TouchListener implements View.OnTouchListener {

    private final BrowserBaseActivity activity;

    TouchListener(BrowserBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.hideBookmark();
        }
        return false;
    }
}
