// Stand-in for the Baidu ad SDK's MobadsPermissionSettings (not served by Maven Central): keeps the
// permission flags that the app hands to the ad SDK.
package com.baidu.mobads.sdk.api;

public class MobadsPermissionSettings {

    private static boolean permissionStorage;
    private static boolean permissionReadDeviceID;
    private static boolean permissionLocation;

    public static void setPermissionStorage(boolean allowed) {
        permissionStorage = allowed;
    }

    public static void setPermissionReadDeviceID(boolean allowed) {
        permissionReadDeviceID = allowed;
    }

    public static void setPermissionLocation(boolean allowed) {
        permissionLocation = allowed;
    }
}
