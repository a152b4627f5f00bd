package com.baidu.pandareader.engine.ad;

import android.view.View;

/**
 * One ad placed on a reader page: its handler (the ad form: banner, card, feed, media ...), the
 * SDK's native ad and views, the SDK it came from (5 = TT), how it is drawn, and whether its
 * configuration was reported.
 */
public class AdItem {
    public AdItemHandler adHandler;
    private final Object nativeAd;
    private final int sdkType;
    private View adView;
    private View customView;
    private int customViewWidth;
    private int customViewHeight;
    private float scaleRatio = 1f;
    private int drawType;
    private boolean mediaViewAd;
    private boolean adViewBelow;
    private boolean showAdMark;
    private String adId;
    private String title;
    private boolean reported;
    private String bookId;
    private String chapterName;

    /** The book and chapter the ad is shown in (for its reports). */
    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public AdItem(AdItemHandler adHandler, Object nativeAd, int sdkType) {
        this.adHandler = adHandler;
        this.nativeAd = nativeAd;
        this.sdkType = sdkType;
    }

    public Object getNativeAd() {
        return nativeAd;
    }

    public int getSdkType() {
        return sdkType;
    }

    /** The SDK's own (express) view, or null. */
    public View getAdView() {
        return adView;
    }

    public void setAdView(View adView) {
        this.adView = adView;
    }

    /** A view the SDK built at its own size, or null. */
    public View getCustomView() {
        return customView;
    }

    public int getCustomViewWidth() {
        return customViewWidth;
    }

    public int getCustomViewHeight() {
        return customViewHeight;
    }

    public void setCustomView(View customView, int width, int height) {
        this.customView = customView;
        this.customViewWidth = width;
        this.customViewHeight = height;
    }

    public float getScaleRatio() {
        return scaleRatio;
    }

    public void setScaleRatio(float scaleRatio) {
        this.scaleRatio = scaleRatio;
    }

    /** 2 = drawn by the page itself (the default form). */
    public int getDrawType() {
        return drawType;
    }

    public void setDrawType(int drawType) {
        this.drawType = drawType;
    }

    public boolean isMediaViewAd() {
        return mediaViewAd;
    }

    public void setMediaViewAd(boolean mediaViewAd) {
        this.mediaViewAd = mediaViewAd;
    }

    /** The SDK's view lies under the page's drawing of the ad. */
    public boolean isAdViewBelow() {
        return adViewBelow;
    }

    public void setAdViewBelow(boolean adViewBelow) {
        this.adViewBelow = adViewBelow;
    }

    /** The "ad" mark with its close button is shown on the ad. */
    public boolean isShowAdMark() {
        return showAdMark;
    }

    public void setShowAdMark(boolean showAdMark) {
        this.showAdMark = showAdMark;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isReported() {
        return reported;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    private boolean exposeReported;
    private boolean clickReported;
    private boolean showReported;
    private int clickX;
    private int clickY;
    private String packageName;
    private String slotId;
    private String description;
    private String coverUrl;
    private android.graphics.drawable.Drawable coverDrawable;
    private boolean download;

    public boolean isExposeReported() {
        return exposeReported;
    }

    public void setExposeReported(boolean exposeReported) {
        this.exposeReported = exposeReported;
    }

    public boolean isClickReported() {
        return clickReported;
    }

    public void setClickReported(boolean clickReported) {
        this.clickReported = clickReported;
    }

    public boolean isShowReported() {
        return showReported;
    }

    public void setShowReported(boolean showReported) {
        this.showReported = showReported;
    }

    /** Where the ad was tapped (handed to the SDK with the click). */
    public void setClickX(int clickX) {
        this.clickX = clickX;
    }

    public void setClickY(int clickY) {
        this.clickY = clickY;
    }

    public int getClickX() {
        return clickX;
    }

    public int getClickY() {
        return clickY;
    }

    /** The program a download ad offers (its package name), or null. */
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /** The SDK's code (slot) id of the place the ad came from. */
    public String getSlotId() {
        return slotId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public android.graphics.drawable.Drawable getCoverDrawable() {
        return coverDrawable;
    }

    public void setCover(String coverUrl, android.graphics.drawable.Drawable coverDrawable) {
        this.coverUrl = coverUrl;
        this.coverDrawable = coverDrawable;
    }

    /** The ad offers a program to download. */
    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }
}
