// Stand-in for the Unicom WoReader billing SDK's order channel (com.zte.woreader), which Maven
// Central does not serve. No order is ever paid: an SMS code or an order is answered with a
// refusal, an order check with "not ordered". Answers arrive later on the main thread, as the
// SDK's did.
package com.nd.android.pandareader.zone.unicom;

import android.os.Handler;
import android.os.Looper;

import com.zte.woreader.net.RequestDelegate;
import com.zte.woreader.third.response.FeeOrderSMSResponse;
import com.zte.woreader.third.response.FeeSMSCodeResponse;
import com.zte.woreader.third.response.FeeisOrderMessage;
import com.zte.woreader.third.response.FeeisOrderedResponse;

public class RechargeSender {

    static final String REFUSED = "Unicom payment is not available; nothing was charged.";

    public void send(String method, Object request, RequestDelegate delegate) {
        if (delegate == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if ("smscode".equals(method)) {
                delegate.requestFinished(new FeeSMSCodeResponse("9999", REFUSED));
            } else if ("feeorder".equals(method)) {
                delegate.requestFinished(new FeeOrderSMSResponse("9999", REFUSED));
            } else if ("feeisorder".equals(method)) {
                delegate.requestFinished(new FeeisOrderedResponse("0000", new FeeisOrderMessage(false, null)));
            } else {
                delegate.requestFailed(REFUSED);
            }
        });
    }
}
