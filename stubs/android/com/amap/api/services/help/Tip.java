// Stand-in for com.amap.api.services.help.Tip of the AMap search SDK.
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

/**
 * One input tip: a named place with its point.
 */
public class Tip {
    private String poiID;
    private LatLonPoint point;
    private String name;
    private String district;
    private String address;
    private String adcode;

    public String getPoiID() {
        return poiID;
    }

    public void setID(String id) {
        this.poiID = id;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    public void setPostion(LatLonPoint point) {
        this.point = point;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAdcode() {
        return adcode;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }
}
