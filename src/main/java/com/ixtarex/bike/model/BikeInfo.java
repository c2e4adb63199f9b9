/*
 * Holds one bike position with both coordinates kept as strings, so callers must parse them before
 * doing any arithmetic.
 */
package com.ixtarex.bike.model;

/**
 * 车辆位置（本地测试数据）。
 */
public class BikeInfo {
    private String latitude;
    private String longitude;

    public String getLatitude() { return latitude; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public String getLongitude() { return longitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
}
