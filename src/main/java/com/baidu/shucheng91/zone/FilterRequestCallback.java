package com.baidu.shucheng91.zone;

import com.baidu.netprotocol.NdSearchFilterData;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;

/**
 * The answer to the search filter page's request: filters that came show as the page's rows (the
 * loaded data is what the page edits and returns); none, or an error, show the page's status for
 * the kind of load (selectType 0 the first load, else a refresh).
 */
class FilterRequestCallback implements PullCallback<NdSearchFilterData> {
    private final SearchFilterActivity activity;
    private final int selectType;

    FilterRequestCallback(SearchFilterActivity activity, int selectType) {
        this.activity = activity;
        this.selectType = selectType;
    }

    @Override
    public void onPulled(int id, NdSearchFilterData data, NetRequest.ResponseInfo info) {
        onDataPulled(id, data, info);
    }

    void onDataPulled(int index, NdSearchFilterData data, NetRequest.ResponseInfo info) {
        if (activity.isFinishing()) {
            return;
        }
        activity.stopRefreshing();
        if (data == null || data.searchFilters == null || data.searchFilters.isEmpty()) {
            activity.showStatus(selectType != 0);
            return;
        }
        activity.searchFilterData = data;
        activity.searchFilters = data.searchFilters;
        activity.adapter.setSearchFilters(data.searchFilters);
        if (activity.listLayout.getAdapter() == null) {
            activity.listLayout.setAdapter(activity.adapter);
        }
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
        if (activity.isFinishing()) {
            return;
        }
        activity.stopRefreshing();
        activity.showStatus(selectType != 0);
    }
}
