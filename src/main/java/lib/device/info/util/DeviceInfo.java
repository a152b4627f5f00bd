package lib.device.info.util;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's identity as the book service's requests carry it.
 */
public class DeviceInfo {

    /** The device's id: its Android id (the phone's IMEI needs a permission the app does not ask). */
    public static String getImei(Context context) {
        String id = context != null
                ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : null;
        return id != null ? id : "";
    }
}
