// Stand-in for the older Weibo/Tencent sign-in service's client glue (share.auth), not served: the sign-in outcome types. No real login.
package com.nd.android.pandareader.share.auth;

/** A sign-in page answered with an error (its text and code; 0 when it gave none). */
public class ShareAuthError extends Exception {

    private final int code;

    public ShareAuthError(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
