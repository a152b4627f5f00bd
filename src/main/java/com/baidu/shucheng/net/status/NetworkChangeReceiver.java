/*
 * Shares one receiver that reports changes of the connected network type to listeners. The first
 * register stores the current type and subscribes to connectivity broadcasts through the app's
 * base context, and removing the last listener unsubscribes. Each broadcast re-reads the type and
 * notifies every listener with the old and new type, but only when they differ.
 */
package com.baidu.shucheng.net.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.shucheng91.ApplicationInit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the network type changes (ConnectivityManager.TYPE_*, -1 for none). It
 * listens to the system's connectivity broadcast while it has listeners.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public interface NetworkListener {
        void onNetworkChanged(int lastNetType, int currentNetType);
    }

    private static NetworkChangeReceiver instance;

    private final List<NetworkListener> listeners = new CopyOnWriteArrayList<>();
    private int lastType = -1;

    public static synchronized NetworkChangeReceiver getInstance() {
        if (instance == null) {
            instance = new NetworkChangeReceiver();
        }
        return instance;
    }

    public synchronized void register(NetworkListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        // Only the first listener subscribes, and lastType is read just before, so a broadcast
        // that brings no change notifies nobody.
        if (listeners.size() == 1 && ApplicationInit.baseContext != null) {
            lastType = currentType(ApplicationInit.baseContext);
            ApplicationInit.baseContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void unregister(NetworkListener listener) {
        // remove is false for an unknown listener, so a stray or repeated unregister never drops
        // the receiver.
        if (listeners.remove(listener) && listeners.isEmpty() && ApplicationInit.baseContext != null) {
            ApplicationInit.baseContext.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int current = currentType(context);
        // Kept before overwriting so listeners get the previous type, e.g. Wi-Fi (1) to mobile (0)
        // calls onNetworkChanged(1, 0).
        int last = lastType;
        if (current == last) {
            return;
        }
        lastType = current;
        // onReceive is not synchronized; the copy-on-write list lets this loop run while listeners
        // are added or removed.
        for (NetworkListener l : listeners) {
            l.onNetworkChanged(last, current);
        }
    }

    private static int currentType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is present but not connected counts as -1, like no network.
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
