// Stand-in for the jiguang core SDK (the Android client SDK is not served; Maven Central's
// io.github.jpush:jiguang-sdk is the server-side REST client). Called members only.
package cn.jiguang.api;

import android.content.Context;

public class JCoreInterface {

    private static boolean wakeEnable = true;

    public static void setWakeEnable(Context context, boolean enable) {
        wakeEnable = enable;
    }

    public static boolean isWakeEnable() {
        return wakeEnable;
    }
}
