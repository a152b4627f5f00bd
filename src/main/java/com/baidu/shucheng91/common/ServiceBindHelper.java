package com.baidu.shucheng91.common;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

/**
 * Binds screens to the app's services (the download service ...). With start set, the service
 * is also started, so it outlives the binding; unbinding may stop it.
 */
public class ServiceBindHelper {

    private static final ServiceBindHelper INSTANCE = new ServiceBindHelper();

    public static ServiceBindHelper getInstance() {
        return INSTANCE;
    }

    public boolean bindService(Context context, Class<?> service, Bundle extras, ServiceConnection connection,
                               int flags, boolean start) {
        Intent intent = new Intent(context, service);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (start) {
            context.startService(intent);
        }
        return context.bindService(intent, connection, flags);
    }

    public void unbindService(Context context, Class<?> service, ServiceConnection connection, boolean stop) {
        try {
            context.unbindService(connection);
        } catch (IllegalArgumentException e) {
            // not bound
        }
        if (stop) {
            context.stopService(new Intent(context, service));
        }
    }

    /** Stops the service (started with startService); a failure is only logged. */
    public void stopService(Context context, Class<?> service) {
        try {
            context.stopService(new android.content.Intent(context, service));
        } catch (RuntimeException e) {
            com.nd.android.pandareaderlib.util.Logger.e(e);
        }
    }
}
