package com.nd.android.pandareader.common;

import android.app.Activity;
import android.view.MotionEvent;

/** Swallows the touches of a screen while it loads, or once its activity is finishing. */
public class TouchInterceptor {

    private final Activity activity;
    private final LoadingListener listener;

    public TouchInterceptor(Activity activity, LoadingListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** True: the event is taken here and goes no further. */
    public boolean intercept(MotionEvent event) {
        return activity.isFinishing() || (listener != null && listener.isLoading());
    }
}
