// Stand-in for the old Sina Weibo SDK, which is not served: the answer codes of the Weibo app.
package com.sina.weibo.sdk.constant;

public class WBConstants {

    public static class ErrorCode {
        public static final int ERR_OK = 0;
        public static final int ERR_CANCEL = 1;
        public static final int ERR_FAIL = 2;
    }
}
