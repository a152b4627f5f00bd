package com.baidu.shucheng91.zone.ndaction;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * Shows the message that a dynamic action's server text carried ("msg:<text>..."), on message 4501.
 */
class DynamicHandler extends Handler {

    private final WeakReference<DynamicNdAction> reference;

    DynamicHandler(DynamicNdAction action, Looper looper) {
        super(looper);
        this.reference = new WeakReference<DynamicNdAction>(action);
    }

    @Override
    public void handleMessage(Message msg) {
        DynamicNdAction action = reference.get();
        if (msg.what == 4501 && action != null && action.getContext() != null && action.message != null) {
            Toast.makeText(action.getContext(), action.message, Toast.LENGTH_LONG).show();
        }
    }
}
