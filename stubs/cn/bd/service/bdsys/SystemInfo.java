// Stand-in for the device-info SDK (cn.bd.service.bdsys.SystemInfo; also DeviceInfo and the
// CommonParamsProvider classes), which is not served. It answers from the Android APIs with fixed
// stand-in identifiers: no real device id or IMEI is read.
package cn.bd.service.bdsys;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;

public class SystemInfo {

    private static final String DEVICE_ID = "0000000000000000";

    private static DisplayMetrics metrics(Context context) {
        return context != null ? context.getResources().getDisplayMetrics()
                : android.content.res.Resources.getSystem().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static String getDeviceId(Context context) {
        return DEVICE_ID;
    }

    public static String getImei(Context context) {
        return DEVICE_ID;
    }

    public static String getMuid(Context context) {
        return DEVICE_ID;
    }

    public static String getVersionName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getVersionInfo(Context context) {
        return "Version=" + getVersionName(context);
    }

    public static String getTsVersion(Context context) {
        return "0";
    }

    /** The app's own files folder. */
    public static String getAppStoragePath(Context context) {
        return context == null ? "" : context.getFilesDir().getAbsolutePath();
    }

    /** "platform=android&ver=..&resolution=WxH&deviceid=..". */
    public static String getClientInfo(Context context) {
        DisplayMetrics metrics = metrics(context);
        return "platform=android&ver=" + getVersionName(context) + "&resolution=" + metrics.widthPixels + "x"
                + metrics.heightPixels + "&deviceid=" + DEVICE_ID;
    }

    public static String getCommonParams(Context context) {
        return getClientInfo(context);
    }
}
