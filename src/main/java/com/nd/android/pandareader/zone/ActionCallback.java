package com.nd.android.pandareader.zone;

import android.content.ContentValues;

import com.baidu.shucheng91.zone.ndaction.ByteListener;
import com.baidu.shucheng91.zone.ndaction.NdAction;

/** The detail page's readbyte link: the page inside it is pulled as the detail page's data. */
class ActionCallback implements ByteListener {

    private final PyhDetailActivity activity;

    ActionCallback(PyhDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onByte(int pullTag, NdAction action) {
        activity.requestAction(pullTag, action.getUrl(), (ContentValues) null);
    }
}
