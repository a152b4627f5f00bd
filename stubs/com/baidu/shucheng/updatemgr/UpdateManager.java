// Stand-in for the app's self-update manager (new versions and patches from the maker's update
// service), which is not in the tree. Like the other app-store stand-ins it knows of no update.
package com.baidu.shucheng.updatemgr;

import android.content.Context;

public class UpdateManager {

    private UpdateManager() {
    }

    /** Whether a newer version or patch is waiting: never, as no update service is reached. */
    public static boolean hasUpdate(Context context) {
        return false;
    }
}
