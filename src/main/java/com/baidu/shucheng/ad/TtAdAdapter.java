package com.baidu.shucheng.ad;

import com.baidu.pandareader.engine.ad.AdAdapter;
import com.baidu.shucheng91.R;

/** The adapter of ads served by the Pangle/TT SDK (source type 5). */
public class TtAdAdapter extends AdAdapter {

    public TtAdAdapter(Object config) {
        super(config);
    }

    @Override
    protected int getLogoRes() {
        return R.drawable.ad_logo_tt;
    }
}
