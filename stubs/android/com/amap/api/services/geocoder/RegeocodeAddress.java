// Stand-in for com.amap.api.services.geocoder.RegeocodeAddress of the AMap search SDK.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

/**
 * The address found for a point: district, roads and nearby places.
 */
public class RegeocodeAddress {
    private final String district;
    private final List<RegeocodeRoad> roads;
    private final List<PoiItem> pois;

    RegeocodeAddress(String district, List<RegeocodeRoad> roads, List<PoiItem> pois) {
        this.district = district;
        this.roads = roads;
        this.pois = pois;
    }

    public String getDistrict() {
        return district;
    }

    public List<RegeocodeRoad> getRoads() {
        return roads;
    }

    public List<PoiItem> getPois() {
        return pois;
    }
}
