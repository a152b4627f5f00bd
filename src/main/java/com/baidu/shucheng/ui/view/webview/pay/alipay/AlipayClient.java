package com.baidu.shucheng.ui.view.webview.pay.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;
import com.baidu.shucheng.util.ThreadUtils;

/**
 * Hands an order to Alipay off the main thread; Alipay's answer (see {@link PayResult}) comes back
 * to handler as message what, with the answer text as obj.
 */
public class AlipayClient {

    public void pay(final String orderInfo, final Handler handler, final int what, final Activity activity) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                String answer = new PayTask(activity).pay(orderInfo, true);
                handler.sendMessage(handler.obtainMessage(what, answer));
            }
        });
    }
}
