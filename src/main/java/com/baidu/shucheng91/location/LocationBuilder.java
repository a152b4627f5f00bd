/*
 * Holds a screen and a request type, LOCATION by default, and hands both to a new LocationRequest.
 */
package com.baidu.shucheng91.location;

import android.app.Activity;

/** Makes a location request for a screen. */
public class LocationBuilder {

    private final Activity activity;
    private LocationType type = LocationType.LOCATION;

    public LocationBuilder(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns this so calls can chain.
     */
    public LocationBuilder setType(LocationType type) {
        this.type = type;
        return this;
    }

    /**
     * Each call makes a separate request, and later setType calls leave earlier ones unchanged.
     */
    public LocationRequest build() {
        return new LocationRequest(activity, type);
    }
}
