/*
 * Handles the club's readbyte action by pulling its URL as NdStyleFormData and handing the result
 * back to PyhActivity. A result state of 10000 counts as success. On success the data is cached in
 * FormCache, then the tabs are built, then onPulled runs. Null data, any other state, or a pull
 * error goes to onError. Results that arrive once the activity is finishing are dropped.
 */
package com.nd.android.pandareader.zone;

import com.baidu.netprotocol.NdStyleFormData;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.zone.ndaction.ByteListener;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.nd.android.pandareader.zone.channel.FormCache;

/**
 * The club's readbyte link: its page (the club's channel bars) is pulled, kept in the form cache
 * and the tabs are built from it; a failed pull shows the club's error page.
 */
class LoadCallback implements ByteListener {

    private final PyhActivity activity;

    LoadCallback(PyhActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onByte(int pullTag, NdAction action) {
        new DataPullover().pull(DataPullover.ActionType.ACT, pullTag, action.getUrl(), NdStyleFormData.class, null, null,
                new PullCallback<NdStyleFormData>() {
                    @Override
                    public void onPulled(int id, NdStyleFormData data, NetRequest.ResponseInfo info) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        // For bad data 0 is passed as the error code, because the pull itself did
                        // not fail.
                        if (data == null || data.getResultState() != 10000) {
                            activity.onError(id, 0, info);
                            return;
                        }
                        // The cache is written before buildTabs and onPulled run.
                        FormCache.save(activity, data);
                        activity.buildTabs();
                        activity.onPulled(id, data, info);
                    }

                    @Override
                    public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
                        if (!activity.isFinishing()) {
                            activity.onError(id, errorCode, info);
                        }
                    }
                }, true);
    }
}
