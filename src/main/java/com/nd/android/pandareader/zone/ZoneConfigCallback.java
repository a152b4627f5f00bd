package com.nd.android.pandareader.zone;

import com.baidu.netprotocol.NdZoneConfigData;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;

/**
 * The zone config arrived: the store's tabs are its "store" frame (plus the search slot) and the
 * chosen tab's page loads; without a config the tab bar stays hidden.
 */
class ZoneConfigCallback implements PullCallback<NdZoneConfigData> {

    private final BookStoreActivity activity;

    ZoneConfigCallback(BookStoreActivity activity, byte unused) {
        this.activity = activity;
    }

    @Override
    public void onPulled(int id, NdZoneConfigData data, NetRequest.ResponseInfo info) {
        if (activity.isFinishing()) {
            return;
        }
        activity.zoneConfig = data;
        BookStoreActivity.initTabs(activity);
        int index = activity.tabIndex;
        if (activity.styleLayout != null && activity.tabEntries != null && index < activity.tabEntries.length
                && activity.tabEntries[index] != null) {
            activity.styleLayout.loadUrl(index, UrlBuilder.build(activity.tabEntries[index].href), true);
        }
    }

    @Override
    public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
        if (!activity.isFinishing()) {
            BookStoreActivity.initTabs(activity);
        }
    }
}
