package com.baidu.shucheng.util.permission;

import android.app.Activity;

import com.baidu.shucheng91.ApplicationInit;

/**
 * The stored state of the permission requests. Resetting it makes the next request count as the
 * first again, so it prompts instead of reporting an earlier denial.
 */
class EmpowerState {

    static void reset() {
        ApplicationInit.baseContext.getSharedPreferences("permissions_pref", Activity.MODE_PRIVATE)
                .edit().putBoolean("isFirstRequest", true).apply();
    }
}
