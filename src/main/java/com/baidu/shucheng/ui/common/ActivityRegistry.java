/*
 * Keeps a static list of activities in registration order; both methods lock on the class.
 */
package com.baidu.shucheng.ui.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The web screens that are alive, oldest first.
 */
class ActivityRegistry {

    private static final List<Activity> ACTIVITIES = new ArrayList<>();

    static synchronized void register(Activity activity) {
        ACTIVITIES.add(activity);
    }

    /**
     * List.remove drops only the first matching entry, so an activity registered twice stays
     * listed once.
     */
    static synchronized void unregister(Activity activity) {
        ACTIVITIES.remove(activity);
    }
}
