package com.baidu.shucheng.ui.purchase;

import android.content.Context;

import com.baidu.shucheng91.util.StatHelper;

/**
 * The purchase dialog's statistics events.
 */
class PurchaseStatistics {

    /** The dialog was shown (loginFlow: the order flow of a signed-in purchase). */
    static void recordShow(Context context, boolean loginFlow) {
        StatHelper.onEvent(context, "purchaseDialogShow", loginFlow ? "order" : "chapter");
    }

    /** A way to pay ("alipay", "weixin") was chosen from source. */
    static void recordClick(Context context, String channel, String source) {
        StatHelper.onEvent(context, "purchaseDialogPay", channel, source);
    }
}
