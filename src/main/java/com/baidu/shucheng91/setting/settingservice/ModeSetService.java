package com.baidu.shucheng91.setting.settingservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that the base screens bind while save-power mode is on.
 */
public class ModeSetService extends Service {
    private final ModeSetHelper helper = new ModeSetHelper();

    @Override
    public IBinder onBind(Intent intent) {
        return helper;
    }
}
