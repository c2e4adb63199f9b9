// Stand-in for com.amap.api.services.core.PoiItem of the AMap search SDK.
package com.amap.api.services.core;

/**
 * A point of interest: title (name) and snippet (address).
 */
public class PoiItem {
    private String poiId;
    private LatLonPoint point;
    private String title;
    private String snippet;

    public PoiItem(String poiId, LatLonPoint point, String title, String snippet) {
        this.poiId = poiId;
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    @Override
    public String toString() {
        return title;
    }
}
