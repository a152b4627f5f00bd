package com.baidu.shucheng.ui.teenagemode;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.shucheng91.ApplicationInit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Whether teenage mode is on. The password pages report each change the server accepted; the
 * state is kept across starts and the listeners hear of each change.
 */
public class TeenageModeManager {

    private static final String PREFS = "teenage_mode";
    private static final String KEY_OPEN = "teenage_mode_open";

    private static TeenageModeManager instance;

    private final List<TeenageModeStatusChangeListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized TeenageModeManager getInstance() {
        if (instance == null) {
            instance = new TeenageModeManager();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return ApplicationInit.baseContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isTeenageModeOpen() {
        return prefs().getBoolean(KEY_OPEN, false);
    }

    /** Records the mode now in force; the listeners are told only when it differs. */
    public void checkTeenageModeStatusChange(boolean open) {
        if (open == isTeenageModeOpen()) {
            return;
        }
        prefs().edit().putBoolean(KEY_OPEN, open).apply();
        for (TeenageModeStatusChangeListener listener : listeners) {
            listener.onTeenageModeChanged(open);
        }
    }

    public void addTeenageModeStatusChangeListener(TeenageModeStatusChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeTeenageModeStatusChangeListener(TeenageModeStatusChangeListener listener) {
        listeners.remove(listener);
    }

    public interface TeenageModeStatusChangeListener {
        void onTeenageModeChanged(boolean open);
    }
}
