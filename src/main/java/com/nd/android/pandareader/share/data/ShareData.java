package com.nd.android.pandareader.share.data;

import com.baidu.shucheng91.share.weibo.ShareInfo;

/**
 * The older screens' share data: the share screen's ShareInfo with the older setters (the link
 * the shared page opens, and whether the share is reported back).
 */
public class ShareData extends ShareInfo {

    private static final long serialVersionUID = 1L;

    private boolean shareFlag;

    public void setShareFlag(boolean shareFlag) {
        this.shareFlag = shareFlag;
    }

    public boolean getShareFlag() {
        return shareFlag;
    }

    public void setTargetUrl(String targetUrl) {
        setLinkUrl(targetUrl);
    }
}
