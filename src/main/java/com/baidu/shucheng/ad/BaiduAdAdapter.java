package com.baidu.shucheng.ad;

import com.baidu.pandareader.engine.ad.AdAdapter;
import com.baidu.shucheng91.R;

/** The adapter of ads served by the Baidu ad SDK. */
public class BaiduAdAdapter extends AdAdapter {

    public BaiduAdAdapter(Object config) {
        super(config);
    }

    @Override
    protected int getLogoRes() {
        return R.drawable.ad_logo_baidu;
    }
}
