package com.elvedor.android.app;

import android.view.View;

/**
 * The pay result page's button. After a paid recharge it closes the page with the quit flag (the
 * whole chain of pay pages closes); after a failed one it closes only this page, back to the
 * recharge page ("continue to recharge").
 */
class RechargeClickListener implements View.OnClickListener {

    private final PayResultActivity activity;

    RechargeClickListener(PayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.isSuccess) {
            activity.finishWithResult();
        }
        activity.finish();
    }
}
