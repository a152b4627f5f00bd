package com.nd.android.pandareader.share;

/** Whose sign-in page a WeiboDialog shows. */
public enum WeiboType {
    sina, tencent, baidu
}
