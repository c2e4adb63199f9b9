// Stand-in for com.amap.api.services.geocoder.RegeocodeQuery of the AMap search SDK.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * A reverse geocoding query: point, radius (m) and coordinate type.
 */
public class RegeocodeQuery {
    private LatLonPoint point;
    private float radius;
    private String latLonType;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
        this.latLonType = latLonType;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    public void setPoint(LatLonPoint point) {
        this.point = point;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setLatLonType(String latLonType) {
        this.latLonType = latLonType;
    }
}
