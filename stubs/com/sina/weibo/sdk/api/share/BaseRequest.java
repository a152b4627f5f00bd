// Stand-in for the old Sina Weibo SDK, which is not served: a request to the Weibo app.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
