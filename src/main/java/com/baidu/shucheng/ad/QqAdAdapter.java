package com.baidu.shucheng.ad;

import com.baidu.pandareader.engine.ad.AdAdapter;
import com.baidu.shucheng91.R;

/** The adapter of ads served by the GDT (Tencent) SDK. */
public class QqAdAdapter extends AdAdapter {

    public QqAdAdapter(Object config) {
        super(config);
    }

    @Override
    protected int getLogoRes() {
        return R.drawable.ad_logo_gdt;
    }
}
