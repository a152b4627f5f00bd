package com.baidu.shucheng91.location;

/** What a location request asks for: the device's position. */
public enum LocationType {
    LOCATION
}
