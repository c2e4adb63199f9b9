// Stand-in for com.amap.api.location.AMapLocation of the AMap location SDK: a fix (GCJ-02) with the
// city code and address of the nearest place of the AMap places data file.
package com.amap.api.location;

import android.location.Location;

/**
 * A location fix.
 */
public class AMapLocation extends Location {
    int errorCode;
    String errorInfo = "success";
    String cityCode = "";
    String address = "";

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAddress() {
        return address;
    }
}
