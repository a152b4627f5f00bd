package com.baidu.shucheng91.payment;

import android.content.res.Configuration;

/**
 * The reader's open purchase pop-up: shown again after the screen turns (so it takes the new
 * size), released with the reader.
 */
public class PaymentHelper {

    private final BaseBuyPayment payment;
    private boolean showing;

    public PaymentHelper(BaseBuyPayment payment) {
        this.payment = payment;
    }

    public void show() {
        showing = true;
        payment.show();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (showing) {
            payment.dismiss();
            payment.show();
        }
    }

    public void release() {
        showing = false;
        payment.release();
    }
}
