// Stand-in for com.amap.api.services.geocoder.RegeocodeResult of the AMap search SDK.
package com.amap.api.services.geocoder;

/**
 * A reverse geocoding result.
 */
public class RegeocodeResult {
    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeAddress address) {
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
