package com.baidu.shucheng91.payment;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.ActivityStack;

/** Another of the app's screens than the purchase hint (the reader below it, or one it opened). */
class PauseActivityFilter implements ActivityStack.ActivityFilter {

    private final PurchaseHintActivity activity;

    PauseActivityFilter(PurchaseHintActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(BaseActivity other) {
        return other != activity;
    }
}
