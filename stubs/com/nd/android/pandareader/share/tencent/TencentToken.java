// Stand-in for the older Tencent sign-in client (share.tencent), not served: the token and where it is kept. No real login.
package com.nd.android.pandareader.share.tencent;

/** A Tencent sign-in's token as its callback URL gives it. */
public class TencentToken {

    public String accessToken;
    public long expiresIn;
    public String refreshToken;
    public String openId;
    public String openKey;
}
