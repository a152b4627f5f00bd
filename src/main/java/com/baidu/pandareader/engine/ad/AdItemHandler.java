package com.baidu.pandareader.engine.ad;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.baidu.netprotocol.AdConfiguration;

import ads.platform.sdk.common.AdConfigReporter;

/**
 * The form of an in-page ad (banner, card, feed, media ...) with the place's configuration it was
 * loaded with.
 */
public abstract class AdItemHandler {
    private final Object configuration;

    protected AdItemHandler(Object configuration) {
        this.configuration = configuration;
    }

    public Object getConfiguration() {
        return configuration;
    }

    /** = getConfiguration (the reader's name). */
    public Object getConfig() {
        return getConfiguration();
    }

    /** The SDK's corner logo drawn on the ad; none by default. */
    public Drawable getCornerDrawable(AdItem item) {
        return null;
    }

    /** The ad is on screen: its configuration is reported once. */
    public void onAdShow(AdItem item, View container) {
        if (!item.isReported() && configuration instanceof AdConfiguration) {
            AdConfigReporter.favoriteStore(item, AdConfigReporter.history(item, (AdConfiguration) configuration), false);
            item.setReported(true);
        }
    }
}
