package com.baidu.shucheng91.payment;

import android.app.Activity;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.LoginActivity;

/**
 * The purchase behind the purchase hint's buy button: a signed-in user buys the entity's book with
 * coins (BaseBuyPayment: the book service checks the price and balance); anyone else signs in first
 * (the login screen answers request 7040). The outcome goes back to the hint as the payment's answer
 * (request 6010): RESULT_OK when bought, RESULT_CANCELED otherwise.
 */
class LoginManager {

    private final PurchaseHintActivity activity;
    BaseBuyPayment payment;

    LoginManager(PurchaseHintActivity activity) {
        this.activity = activity;
    }

    void start() {
        if (AccountManager.isLogin()) {
            buy();
        } else {
            activity.showWaiting(false, 0);
            LoginActivity.startForResult(activity, 7040);
        }
    }

    /** The login screen closed without a sign-in: buys if a session exists now, else reports cancelled. */
    void postLogin() {
        activity.hideWaiting();
        if (AccountManager.isLogin()) {
            buy();
        } else {
            report(Activity.RESULT_CANCELED);
        }
    }

    private void buy() {
        PaymentEntity entity = activity.paymentEntity;
        payment = new BaseBuyPayment(activity, entity.getId(), entity.getName(), null, false);
        payment.setCallback(new BaseBuyPayment.BuyCallback() {
            @Override
            public void onBuySuccess(String bookId) {
                report(Activity.RESULT_OK);
            }

            @Override
            public void onBuyFail(String message, int code) {
                report(Activity.RESULT_CANCELED);
            }
        });
        payment.show();
    }

    void report(int resultCode) {
        if (payment != null) {
            payment.release();
        }
        activity.onActivityResult(6010, resultCode, null);
    }
}
