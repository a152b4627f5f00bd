package com.baidu.shucheng.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.baidu.shucheng91.ApplicationInit;

/** The system's battery optimisation (Doze) as it touches reading aloud in the background. */
public class SystemUtils {

    public static boolean isDozeSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isIgnoringBatteryOptimizations() {
        Context context = ApplicationInit.baseContext;
        if (!isDozeSupported() || context == null) {
            return true;
        }
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return manager == null || manager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /** True when Doze may stop the app in the background. */
    public static boolean isDozeRestricted() {
        return isDozeSupported() && !isIgnoringBatteryOptimizations();
    }

    /** Asks the user to exempt the app from battery optimisation. */
    public static boolean requestIgnoreBatteryOptimizations(Activity activity) {
        if (activity == null || !isDozeSupported()) {
            return false;
        }
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
