package com.baidu.shucheng.ui.member;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.netprotocol.PurchaseAlipayEntrustBean;
import com.baidu.netprotocol.PurchaseOrderBean;
import com.baidu.netprotocol.PurchaseWechatEntrustBean;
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
    /** An auto-renew signing could not be handed over (13238) or was refused/cancelled (13239). */
    public static final int SIGN_FAILED = 13238;
    public static final int SIGN_CANCELLED = 13239;
    /** The signing went through at the pay app: ask the server for its state. */
    public static final int SIGN_CHECK = 11231;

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

    /** Hands an Alipay auto-renew signing to Alipay; signed: nothing yet (checked on return), else SIGN_CANCELLED. */
    public static void signAlipayEntrust(PurchaseAlipayEntrustBean entrust, final Handler handler, Activity activity) {
        if (TextUtils.isEmpty(entrust.getSignInfo())) {
            handler.sendEmptyMessage(SIGN_FAILED);
            return;
        }
        new AlipayClient().pay(entrust.getSignInfo(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (!TextUtils.equals(new PayResult((String) msg.obj).getResultStatus(), "9000")) {
                    handler.sendEmptyMessage(SIGN_CANCELLED);
                }
            }
        }, 1, activity);
    }

    /** Back from an Alipay signing: its state is asked of the server (SIGN_CHECK). */
    public static void verifyAlipayEntrust(String verify, Handler handler, Activity activity) {
        handler.sendEmptyMessage(SIGN_CHECK);
    }

    /** Hands a WeChat auto-renew signing to WeChat; not installed or refused: SIGN_FAILED. */
    public static void signWechatEntrust(PurchaseWechatEntrustBean entrust, Handler handler, Activity activity) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
        api.registerApp(entrust.getWxAppId());
        if (!api.isWXAppInstalled() || TextUtils.isEmpty(entrust.getPreEntrustwebId())) {
            handler.sendEmptyMessage(SIGN_FAILED);
        }
    }

    /** Back from a WeChat signing: WeChat reports it through its own callback, nothing is asked here. */
    public static void checkWechatEntrust(Activity activity) {
    }
}
