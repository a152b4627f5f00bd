package com.elvedor.android.app;

import android.view.View;

/** The SMS recharge result page's button: back to the recharge page to recharge again. */
class SmsRechargeClickListener implements View.OnClickListener {

    private final SmsRechargeResultActivity activity;

    SmsRechargeClickListener(SmsRechargeResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
