// Stand-in for the old Sina Weibo SDK, which is not served: a Weibo access token.
package com.sina.weibo.sdk.auth;

import android.text.TextUtils;

public class Oauth2AccessToken {

    private final String token;

    public Oauth2AccessToken(String token, String expiresIn) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    /** A token is valid when there is one. */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token);
    }
}
