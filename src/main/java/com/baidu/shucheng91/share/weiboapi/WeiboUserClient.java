package com.baidu.shucheng91.share.weiboapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * The Weibo user API: a user's profile (users/show.json).
 */
public class WeiboUserClient extends WeiboApiClient {

    public WeiboUserClient(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void requestUserInfo(long uid, RequestListener listener) {
        request("users/show.json?uid=" + uid, null, listener);
    }
}
