/*
 * Forwards lifecycle events to DialogLifecycleObserver: the lifecycle library calls callMethods
 * for each event, and only ON_RESUME reaches the observer's onResume.
 */
package com.baidu.shucheng.ui.purchase;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class AbstractPurchaseDialogPresenter_DialogLifecycleObserver_LifecycleAdapter implements GeneratedAdapter {
    final AbstractPurchaseDialogPresenter.DialogLifecycleObserver mReceiver;

    AbstractPurchaseDialogPresenter_DialogLifecycleObserver_LifecycleAdapter(AbstractPurchaseDialogPresenter.DialogLifecycleObserver receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger methodCallsLogger) {
        boolean hasLogger = methodCallsLogger != null;
        // The observer has no ON_ANY method, so onAny calls end here. With a logger present,
        // approveCall can refuse a repeated onResume for the same receiver.
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || methodCallsLogger.approveCall("onResume", 1)) {
                mReceiver.onResume();
                return;
            }
        }
    }
}
