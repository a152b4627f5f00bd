package com.baidu.shucheng.ui.main;

import android.content.Context;

import com.baidu.shucheng91.home.HomeConfig;

/**
 * Loads what the older "me" tab (PersonalFragment) shows besides the account: the home
 * configuration with its account and task descriptions and the task switch. Observers of
 * HomeConfig hear of the answer.
 */
class PersonalDataLoader {

    private PersonalDataLoader() {
    }

    static void load(Context context) {
        if (context != null) {
            HomeConfig.refresh();
        }
    }
}
