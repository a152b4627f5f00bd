// Stand-in for the old Sina Weibo SDK, which is not served: a Weibo message with one content.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
