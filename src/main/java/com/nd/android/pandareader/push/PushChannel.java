/*
 * Base for push services: it keeps the service name that setEnabled passes to PushPrefs, and start
 * hands registration to the subclass's registerPush.
 */
package com.nd.android.pandareader.push;

import android.content.Context;

/**
 * 推送渠道抽象
 */
public abstract class PushChannel implements PushHandler {

    private final String serviceName;
    private final String regIdKey;

    public PushChannel(String serviceName, String regIdKey) {
        this.serviceName = serviceName;
        this.regIdKey = regIdKey;
    }

    @Override
    public void setEnabled(Context context, boolean enable) {
        PushPrefs.setPushEnabled(context, serviceName, enable);
    }

    @Override
    public void start(Context context) {
        registerPush(context);
    }

    /**
     * Called by start on each start; subclasses decide whether registration runs on another
     * thread.
     */
    protected abstract void registerPush(Context context);
}
