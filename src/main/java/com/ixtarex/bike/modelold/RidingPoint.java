/*
 * One track point as latitude and longitude strings with no range check; it has the same shape as
 * RidingPoints.LLPoint but is a separate class, so moving between them means copying fields.
 */
package com.ixtarex.bike.modelold;

/**
 * 骑行轨迹点（GCJ-02，DBManagerOld 保存）。
 */
public class RidingPoint {
    private String latitude;
    private String longitude;

    public String getLatitude() { return latitude; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public String getLongitude() { return longitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
}
