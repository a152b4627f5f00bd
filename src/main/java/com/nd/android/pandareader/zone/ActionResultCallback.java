package com.nd.android.pandareader.zone;

import com.baidu.shucheng91.zone.ndaction.ActionResult;
import com.baidu.shucheng91.zone.ndaction.ActionResultListener;

/** A store link has run: the search panel goes back to its start. */
class ActionResultCallback implements ActionResultListener {

    private final BookStoreActivity activity;

    ActionResultCallback(BookStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActionResult(ActionResult result) {
        BookStoreActivity.resetPanel(activity);
    }
}
