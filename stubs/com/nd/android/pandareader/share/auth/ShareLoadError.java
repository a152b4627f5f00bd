// Stand-in for the older Weibo/Tencent sign-in service's client glue (share.auth), not served: the sign-in outcome types. No real login.
package com.nd.android.pandareader.share.auth;

/** A sign-in page could not be loaded: the web view's error text, code and the failing URL. */
public class ShareLoadError extends Exception {

    private final int code;
    private final String failingUrl;

    public ShareLoadError(String description, int code, String failingUrl) {
        super(description);
        this.code = code;
        this.failingUrl = failingUrl;
    }

    public int getCode() {
        return code;
    }

    public String getFailingUrl() {
        return failingUrl;
    }
}
