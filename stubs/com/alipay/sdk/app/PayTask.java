// Stand-in for Alipay's SDK: there is no Alipay app or cashier here, so every payment answers
// "cancelled" (resultStatus 6001) unless a test's own call sets another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static String answer = "resultStatus={6001};memo={cancelled};result={}";
    private static String lastOrder;

    /** The answer of the next payments (Alipay's "resultStatus={..};memo={..};result={..}"). */
    public static void setAnswer(String value) {
        answer = value;
    }

    /** The order info of the last payment asked for. */
    public static String getLastOrder() {
        return lastOrder;
    }

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        lastOrder = orderInfo;
        return answer;
    }
}
