// Stand-in for the old Sina Weibo SDK, which is not served: an error of the Weibo SDK.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
