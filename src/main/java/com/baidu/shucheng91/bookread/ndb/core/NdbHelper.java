package com.baidu.shucheng91.bookread.ndb.core;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.ActivityStack;

/**
 * The NDB book reader's state for other screens.
 */
public class NdbHelper {

    /** Whether an NDB book is open in a reader screen. */
    public static boolean isActive() {
        return ActivityStack.getInstance().findActivity(activity -> activity != null
                && (activity.getActivityType() == BaseActivity.ActivityType.ndbtype1
                || activity.getActivityType() == BaseActivity.ActivityType.ndbtype1_online)) != null;
    }
}
