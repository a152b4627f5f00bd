// Stand-in for the old Sina Weibo SDK, which is not served: a Weibo message with text and picture.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
