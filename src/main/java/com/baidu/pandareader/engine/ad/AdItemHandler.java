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

    /** The SDK code id of the place (the configuration's ad id), or "". */
    public String getCodeId() {
        return configuration instanceof AdConfiguration && ((AdConfiguration) configuration).getAd_id() != null
                ? ((AdConfiguration) configuration).getAd_id() : "";
    }

    /** = getCornerDrawable. */
    public Drawable getLogo(AdItem item) {
        return getCornerDrawable(item);
    }

    /** Puts the SDK's view of the ad into the container (none by default). */
    public void bindAdView(AdItem item, android.view.ViewGroup container) {
        if (item.getAdView() != null && item.getAdView().getParent() == null) {
            container.addView(item.getAdView());
        }
    }

    /** The ad was tapped: the SDK's view gets the click. */
    public void onAdClick(AdItem item, View clickView) {
        if (item.getAdView() != null) {
            item.getAdView().performClick();
        }
    }

    /** Reports a tap on the ad (to the analytics: AdStatistics). */
    public void reportClick(AdItem item, boolean byUser) {
        AdConfiguration config = configuration instanceof AdConfiguration ? (AdConfiguration) configuration : null;
        com.baidu.shucheng91.util.StatHelper.logClick(com.baidu.shucheng91.ApplicationInit.baseContext, "ad",
                config == null ? "" : config.getAd_id(), config == null ? 0 : config.getAd_type(), item.getSdkType());
    }
}
