package com.baidu.shucheng91.zone.ndaction;

import android.location.Location;

import com.baidu.shucheng91.location.LocationRequest;

/** The position a share link asked for; the share keeps nothing of it. */
class LocationCallback implements LocationRequest.Callback {

    LocationCallback(ShareNdAction type, NdAction action) {
    }

    @Override
    public void onLocation(Location location) {
    }
}
