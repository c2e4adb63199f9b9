// Stand-in for com.amap.api.services.geocoder.RegeocodeRoad of the AMap search SDK.
package com.amap.api.services.geocoder;

/**
 * A road near a reverse geocoded point.
 */
public class RegeocodeRoad {
    private final String name;

    RegeocodeRoad(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
