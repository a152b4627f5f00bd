package com.nd.android.pandareaderlib.util;

import android.app.Activity;
import android.view.View;

import com.baidu.shucheng91.util.Utils;

/** Clean-up of an activity that is being destroyed. */
public class ActivityHelper {

    /** Lets go of the soft input and the focus that the activity's window still holds. */
    public static void release(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            Utils.hideSoftInput(focus);
            focus.clearFocus();
        }
    }
}
