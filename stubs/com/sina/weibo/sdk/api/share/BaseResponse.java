// Stand-in for the old Sina Weibo SDK, which is not served: the Weibo app's answer to a share.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
}
