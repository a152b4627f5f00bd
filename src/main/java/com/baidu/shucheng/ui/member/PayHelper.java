package com.baidu.shucheng.ui.member;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.netprotocol.PurchaseOrderBean;
import com.baidu.shucheng.ui.view.webview.pay.alipay.AlipayClient;
import com.baidu.shucheng.ui.view.webview.pay.alipay.PayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Hands a placed cash order to WeChat or Alipay. The outcome reaches handler as a message:
 * PAID (the pay app took the payment; ask the order's state), FAILED (refused or cancelled).
 * A WeChat payment that was handed over reports nothing here: the screen finds out when the user
 * comes back.
 */
public class PayHelper {

    public static final int PAID = 13232;
    public static final int FAILED = 13234;

    /** Sends the order's payment request to WeChat (recurring: as the caller passes it). */
    public static void payWithWeixin(PurchaseOrderBean order, Handler handler, Activity activity, boolean recurring) {
        PayReq req = new PayReq();
        req.appId = order.getWxAppId();
        req.partnerId = order.getWxPartnerId();
        req.prepayId = order.getWxPrepayId();
        req.packageValue = order.getWxPackage();
        req.nonceStr = order.getWxNonceStr();
        req.timeStamp = order.getWxTimestamp();
        req.sign = order.getWxSign();
        IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
        api.registerApp(req.appId);
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            handler.sendEmptyMessage(FAILED);
        }
    }

    /** Hands the order's Alipay text to Alipay; 9000 (paid) and 8000 (being processed) count as paid. */
    public static void payWithAlipay(PurchaseOrderBean order, final Handler handler, Activity activity, boolean recurring) {
        if (TextUtils.isEmpty(order.getAlipayInfo())) {
            handler.sendEmptyMessage(FAILED);
            return;
        }
        new AlipayClient().pay(order.getAlipayInfo(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String status = new PayResult((String) msg.obj).getResultStatus();
                boolean paid = TextUtils.equals(status, "9000") || TextUtils.equals(status, "8000");
                handler.sendEmptyMessage(paid ? PAID : FAILED);
            }
        }, 1, activity);
    }
}
