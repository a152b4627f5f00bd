package com.baidu.pandareader.engine.ad;

import android.graphics.drawable.Drawable;

import com.baidu.shucheng91.ApplicationInit;

/**
 * One ad SDK as the reader sees it: the place's configuration it was loaded with and the SDK's
 * logo drawn beside its ads.
 */
public abstract class AdAdapter {
    private final Object config;

    protected AdAdapter(Object config) {
        this.config = config;
    }

    public Object getConfig() {
        return config;
    }

    /** The drawable resource of the SDK's logo. */
    protected abstract int getLogoRes();

    public Drawable getLogo() {
        return ApplicationInit.baseContext.getResources().getDrawable(getLogoRes());
    }
}
