package com.baidu.shucheng91.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/**
 * One request for the device's last known position, through the system's location service. It
 * is enabled when the app may read the coarse position and a provider is on.
 */
public class LocationRequest {

    /** Told the position found (null when the system knows none). */
    public interface Callback {
        void onLocation(Location location);
    }

    private final Activity activity;
    private final LocationType type;

    LocationRequest(Activity activity, LocationType type) {
        this.activity = activity;
        this.type = type;
    }

    private LocationManager manager() {
        return activity == null ? null : (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean isEnabled() {
        LocationManager manager = manager();
        return manager != null && type == LocationType.LOCATION
                && activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @SuppressWarnings("MissingPermission")
    public void request(Callback callback) {
        LocationManager manager = manager();
        Location location = manager == null ? null : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (callback != null) {
            callback.onLocation(location);
        }
    }
}
