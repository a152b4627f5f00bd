package com.baidu.shucheng91.bookread.ndb.dispatch;

import android.app.Activity;
import android.content.Context;

/**
 * Runs a request that needs a screen (open a discussion page, install a program ...) in the given
 * one; nothing runs without a screen, or in one that is closing.
 */
public class NdbDispatcher {

    /** A request run in a screen. */
    public interface Request {
        void open(Context context);
    }

    public static boolean open(Context context, Request request) {
        if (context == null || request == null
                || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return false;
        }
        request.open(context);
        return true;
    }
}
