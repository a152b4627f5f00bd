package common.core.base.frame.api;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.shucheng91.ApplicationInit;

/**
 * Tells the open screens that the reader settings were reset.
 */
public class SettingsReset {
    public static final String ACTION_SETTINGS_RESET = "action.settingsReset";

    public static void notifyReset() {
        LocalBroadcastManager.getInstance(ApplicationInit.baseContext).sendBroadcast(new Intent(ACTION_SETTINGS_RESET));
    }
}
