package com.baidu.shucheng91.zone.style.view;

import com.baidu.netprotocol.NdStyleFormData;

/** Told when a style layout's page has loaded, or failed with nothing to show (null). */
public interface DataListener {
    void onDataLoaded(NdStyleFormData data);

    void onDataFailed(NdStyleFormData data);
}
