/*
 * Holds one ad's state from loading to drawing. The constructor fixes the adapter, the native ad
 * and the source, and later code fills in the texts, the vertical bounds, the margins and the two
 * rectangles through the setters. The click and exposure flags start false and change only through
 * their setters, so they can be read before a report is sent again.
 */
package com.baidu.pandareader.engine.ad;

import android.graphics.Rect;

/**
 * One loaded ad and where the chapter-head page places it: the SDK's native ad, its adapter, the
 * texts, the card's vertical span and margins, and whether its exposure and click were reported.
 */
public class AdData {
    /**
     * Public and not final, so any code can swap the adapter after construction.
     */
    public AdAdapter adapter;
    /**
     * nativeAd and sourceType are set only by the constructor, since neither has a setter.
     */
    private Object nativeAd;
    private int sourceType;
    private boolean fullscreen;
    private boolean downloadAd;
    private boolean clickReported;
    private boolean exposureReported;
    /**
     * Stays null until setPaddingRect is called; getPaddingRect passes that null on.
     */
    private Rect paddingRect;
    /**
     * Starts as an empty Rect, not null, so callers can read or fill it at once; setContentRect
     * can still put in another Rect or null.
     */
    private Rect contentRect = new Rect();
    /**
     * Both are 0 until setAdBounds is called.
     */
    private int adTop;
    private int adBottom;
    private int leftMargin;
    private int rightMargin;
    private String imageUrl;
    private String title;
    private String brand;
    /**
     * Starts as an empty string, not null, unlike the other texts.
     */
    private String extraInfo = "";

    public AdData(AdAdapter adapter, Object nativeAd, int sourceType) {
        this.adapter = adapter;
        this.nativeAd = nativeAd;
        this.sourceType = sourceType;
    }

    public Object getNativeAd() {
        return nativeAd;
    }

    /** The SDK that served the ad; 5 = TT. */
    public int getSourceType() {
        return sourceType;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public boolean isDownloadAd() {
        return downloadAd;
    }

    public void setDownloadAd(boolean downloadAd) {
        this.downloadAd = downloadAd;
    }

    public boolean isClickReported() {
        return clickReported;
    }

    public void setClickReported(boolean clickReported) {
        this.clickReported = clickReported;
    }

    public boolean isExposureReported() {
        return exposureReported;
    }

    public void setExposureReported(boolean exposureReported) {
        this.exposureReported = exposureReported;
    }

    /** The card's inner padding; null = none. */
    public Rect getPaddingRect() {
        return paddingRect;
    }

    public void setPaddingRect(Rect paddingRect) {
        this.paddingRect = paddingRect;
    }

    /**
     * Returns the stored Rect itself, so a caller that sets its edges changes this ad's content
     * area in place.
     */
    public Rect getContentRect() {
        return contentRect;
    }

    public void setContentRect(Rect contentRect) {
        this.contentRect = contentRect;
    }

    public int getAdTop() {
        return adTop;
    }

    public int getAdBottom() {
        return adBottom;
    }

    /** The card's vertical span on the page, in pixels. */
    public void setAdBounds(int top, int bottom) {
        this.adTop = top;
        this.adBottom = bottom;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public int getRightMargin() {
        return rightMargin;
    }

    /**
     * Sets both margins in one call; each stays 0 until then.
     */
    public void setMargins(int left, int right) {
        this.leftMargin = left;
        this.rightMargin = right;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
