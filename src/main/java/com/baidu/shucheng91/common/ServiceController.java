package com.baidu.shucheng91.common;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Whether the app's services may stop when the screen that kept them running has gone. */
public class ServiceController {
    private static final ServiceController instance = new ServiceController();
    private final Map<Class<?>, Boolean> stoppable = new HashMap<>();

    public static ServiceController getInstance() {
        return instance;
    }

    public synchronized void setServiceState(Context context, Class<?> service, boolean canStop) {
        stoppable.put(service, canStop);
    }

    public synchronized boolean canStop(Class<?> service) {
        return Boolean.TRUE.equals(stoppable.get(service));
    }
}
