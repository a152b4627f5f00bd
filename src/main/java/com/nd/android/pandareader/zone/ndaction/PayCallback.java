package com.nd.android.pandareader.zone.ndaction;

import android.os.Message;

import com.baidu.shucheng.ui.download.DownloadManager;

/**
 * The answer to a paid Unicom order's notice to the book service: a refused notice is told to the
 * user (message 4020); an accepted one needs nothing more.
 */
class PayCallback implements DownloadManager.RequestCallback {

    private final RechargePandaCoinNdAction action;
    private final String orderId;

    PayCallback(RechargePandaCoinNdAction action, String payKey, String orderId, String userId) {
        this.action = action;
        this.orderId = orderId;
    }

    @Override
    public void onRequested(String answer) {
    }

    @Override
    public void onRequestFailed(String url) {
        Message.obtain(action.handler, 4020, "Order " + orderId + " could not be confirmed.").sendToTarget();
    }
}
