package com.nd.android.pandareader.zone;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.view.SuperWebViewClient;

/**
 * The web client of the older zone pages: links go to the NdAction dispatcher, page loading is
 * told to the listener set with setWebClientListener.
 */
public class ZoneWebViewClient extends SuperWebViewClient {

    public ZoneWebViewClient(BaseActivity activity) {
        super(activity);
    }
}
