// Stand-in for com.amap.api.location.DPoint of the AMap location SDK.
package com.amap.api.location;

/**
 * A point (latitude, longitude).
 */
public class DPoint {
    private final double latitude;
    private final double longitude;

    public DPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
