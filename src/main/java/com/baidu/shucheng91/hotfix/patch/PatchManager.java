package com.baidu.shucheng91.hotfix.patch;

import android.content.Context;
import com.baidu.shucheng91.ApplicationInit;

/**
 * The installed hot-fix patch; this build loads none, so its version stays 0 until one is
 * recorded in the "patch" preferences file.
 */
public class PatchManager {

    public static int getPatchVersion() {
        return ApplicationInit.baseContext.getSharedPreferences("patch", Context.MODE_PRIVATE).getInt("version", 0);
    }
}
