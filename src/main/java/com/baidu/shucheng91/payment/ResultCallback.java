package com.baidu.shucheng91.payment;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.ActivityStack;

/**
 * The reader that waits for the purchase hint's answer (request 4101): the online magazine, NDB and
 * comic readers start the hint.
 */
class ResultCallback implements ActivityStack.ActivityFilter {

    private final PurchaseHintActivity activity;

    ResultCallback(PurchaseHintActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(BaseActivity other) {
        BaseActivity.ActivityType type = other.getActivityType();
        return other != activity && (type == BaseActivity.ActivityType.magazine_online
                || type == BaseActivity.ActivityType.ndbtype1_online || type == BaseActivity.ActivityType.cartoon_online);
    }
}
