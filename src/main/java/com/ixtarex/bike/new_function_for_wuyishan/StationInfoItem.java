/*
 * Plain holder for a point's latitude and longitude, both kept as strings; the no-argument
 * constructor leaves both null until the setters run.
 */
package com.ixtarex.bike.new_function_for_wuyishan;

/**
 * 武夷山站点（GPS 坐标）。
 */
public class StationInfoItem {
    private String latitude;
    private String longitude;

    public StationInfoItem() {
    }

    public StationInfoItem(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getLatitude() { return latitude; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public String getLongitude() { return longitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
}
