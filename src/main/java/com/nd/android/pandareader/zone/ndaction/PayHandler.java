package com.nd.android.pandareader.zone.ndaction;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.shucheng91.common.ToastUtil;

/**
 * The recharge link's messages on the main thread: 4010 (no recharge kind given) opens the
 * recharge page, 4020 tells the user why a payment failed.
 */
class PayHandler extends Handler {

    private final RechargePandaCoinNdAction action;

    PayHandler(RechargePandaCoinNdAction action) {
        super(Looper.getMainLooper());
        this.action = action;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 4010) {
            RechargePandaCoinNdAction.openRechargePage(action);
        } else if (msg.what == 4020 && msg.obj != null) {
            ToastUtil.show(String.valueOf(msg.obj));
        }
    }
}
