// Stand-in for the old Sina Weibo SDK, which is not served: the content of a Weibo message.
package com.sina.weibo.sdk.api;

public class BaseMediaObject {
}
