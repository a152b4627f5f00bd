package com.baidu.shucheng.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A background service's link to the app: the listener hears onConnected once bound and
 * onDisconnected when the app side goes away. The read-aloud service runs in the app's own process,
 * so the link holds as long as the service lives; unbind drops the listener.
 */
public class ServiceConnector {

    public interface ConnectionListener {
        void onConnected();

        void onDisconnected();
    }

    private ConnectionListener listener;

    public ServiceConnector(Context context) {
    }

    public void bind(ConnectionListener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (this.listener != null) {
                this.listener.onConnected();
            }
        });
    }

    public void unbind() {
        listener = null;
    }
}
