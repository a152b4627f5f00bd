/*
 * Carries the data of one share, such as titles, links, image, text and display flags, as a
 * Serializable object that can be passed between screens. Most members are plain accessors, and
 * setIsImage and setLinkUrl are aliases for setPictureMode and setUrl. A copy constructor clones
 * most fields shallowly. getParam resolves a keyed parameter, falling back to a p0 entry and then
 * the title.
 */
package com.baidu.shucheng91.share.weibo;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class ShareInfo implements Serializable {
    private String title;
    private String url;
    private String imageUrl;
    private String content;
    private String summary;
    private String shareText;
    private String shortTitle;
    private String description;
    private String extraData;
    private String webUrl;

    private String subtitle;

    private String coverUrl;
    private Bitmap bitmap;
    private String source;

    private String thumbnail;

    /**
     * Keyed share parameters consulted by getParam, with the p0 entry acting as the fallback
     * value.
     */
    private Map<String, String> params;

    private String fileName;
    private String caption;
    private int pageCount;
    /**
     * Written both by setPictureMode and by the setIsImage alias.
     */
    private boolean pictureMode = false;
    private boolean fullscreen = false;
    private int position;
    private boolean autoClose = false;
    private String packageName;

    private boolean enabled;
    private boolean showBadge;
    private boolean sticky;
    private int shareType;
    private ArrayList<Integer> themeIds;


    /**
     * Leaves every field at its default: null references, 0 ints and false flags.
     */
    public ShareInfo() {
    }

    public boolean isAutoClose() {
        return autoClose;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getCaption() {
        return caption;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public String getSummary() {
        return summary;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getShareType() {
        return shareType;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public ArrayList<Integer> getThemeIds() {
        return themeIds;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public boolean isSticky() {
        return sticky;
    }

    public boolean isShowBadge() {
        return showBadge;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public boolean isPictureMode() {
        return pictureMode;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getShareText() {
        return shareText;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getSource() {
        return source;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /** The share is an image (setPictureMode under the style pages' name). */
    public void setIsImage(boolean isImage) {
        setPictureMode(isImage);
    }

    /** The link the share opens (setUrl under the style pages' name). */
    public void setLinkUrl(String linkUrl) {
        setUrl(linkUrl);
    }

    public void setPictureMode(boolean pictureMode) {
        this.pictureMode = pictureMode;
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    /**
     * Keeps the caller's map itself, not a copy, so later changes to it affect getParam.
     */
    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * A null source leaves the new object empty. Copying is shallow, so bitmap and params end up
     * shared with the source. url, subtitle, coverUrl, shareType and themeIds are not copied, so
     * they keep their defaults.
     */
    public ShareInfo(ShareInfo info) {
        if (null == info) return;
        title = info.getTitle();
        description = info.getDescription();
        webUrl = info.getWebUrl();
        shareText = info.getShareText();
        imageUrl = info.getImageUrl();
        // The same Bitmap instance, so changes to it show through both objects.
        bitmap = info.getBitmap();
        thumbnail = info.getThumbnail();
        source = info.getSource();
        caption = info.getCaption();
        pageCount = info.getPageCount();
        fileName = info.getFileName();
        pictureMode = info.isPictureMode();
        fullscreen = info.isFullscreen();
        content = info.getContent();
        enabled = info.isEnabled();
        packageName = info.getPackageName();
        showBadge = info.isShowBadge();
        shortTitle = info.getShortTitle();
        sticky = info.isSticky();
        summary = info.getSummary();
        position = info.getPosition();
        extraData = info.getExtraData();
        autoClose = info.isAutoClose();
        // The same map, so putting entries into it changes getParam for both objects.
        params = info.getParams();
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    /**
     * Keeps the caller's list itself, and getThemeIds hands back that same list.
     */
    public void setThemeIds(ArrayList<Integer> themeIds) {
        this.themeIds = themeIds;
    }

    /**
     * Treats a null or empty value as missing: the key's value is used if non-empty, else the p0
     * value, else the title. With params {p0=a, k=b}, getParam("k") gives b and getParam("x")
     * gives a. With params null or holding neither, the title comes back, which may itself be
     * null.
     */
    public String getParam(String key) {
        String param = "";
        if (null != params) {
            param = params.get(key);
            // An empty value under the key falls through to p0 just like an absent key.
            if (TextUtils.isEmpty(param))
                param = params.get("p0");
        }
        // param starts as an empty string, so a null params map also lands on the title here.
        return TextUtils.isEmpty(param) ? title : param;
    }
}
