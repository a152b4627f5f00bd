package com.nd.android.pandareader.setting.power;

import android.app.Activity;
import android.provider.Settings;

import com.baidu.shucheng91.setting.ReaderSettings;
import com.nd.android.pandareaderlib.util.Logger;

/**
 * The screen-off time while reading: the reader's setting picks the mode, the system setting
 * holds the time.
 */
public class ScreenTimeoutHelper {

    /** The reader's screen setting (0 = system time, 1 = the reading time). */
    public static int getTimeoutMode() {
        return ReaderSettings.getReadScreenSet();
    }

    public static void setScreenTimeout(Activity activity, int timeout) {
        if (activity == null) {
            return;
        }
        try {
            Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
        } catch (Exception e) {
            Logger.e(e);
        }
    }
}
