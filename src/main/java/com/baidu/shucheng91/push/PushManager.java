package com.baidu.shucheng91.push;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.nd.android.pandareader.push.PushHandler;
import com.nd.android.pandareader.push.jiguang.JiguangPush;

/**
 * The app's push switch (the push-notice setting) and its push service (JPush).
 */
public class PushManager {

    private static final PushHandler handler = new JiguangPush();

    public static boolean isEnabled() {
        return ReaderSettings.isPushNotifyOpen();
    }

    /** Registers the device with the push service. */
    public static void start() {
        handler.start(ApplicationInit.baseContext);
    }
}
