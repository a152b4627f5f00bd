// Stand-in for the JPush Android SDK (not served; Maven Central's io.github.jpush:jiguang-sdk is the
// server-side REST client). init hands out a registration id made from the package name, as the
// push service would after registering the device.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static String registrationId = "";

    public static void init(Context context) {
        registrationId = Integer.toHexString(context.getPackageName().hashCode());
    }

    /** Empty until init has run. */
    public static String getRegistrationID(Context context) {
        return registrationId;
    }
}
