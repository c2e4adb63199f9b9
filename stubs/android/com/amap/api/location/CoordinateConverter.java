// Stand-in for com.amap.api.location.CoordinateConverter of the AMap location SDK: the standard
// WGS-84 (GPS) -> GCJ-02 and BD-09 (BAIDU) -> GCJ-02 transforms.
package com.amap.api.location;

import android.content.Context;

/**
 * Converts a point to AMap (GCJ-02) coordinates.
 */
public class CoordinateConverter {
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;
    private DPoint point;
    private CoordType type;

    public CoordinateConverter(Context context) {
    }

    public CoordinateConverter coord(DPoint point) {
        this.point = point;
        return this;
    }

    public CoordinateConverter from(CoordType type) {
        this.type = type;
        return this;
    }

    public DPoint convert() {
        // Any type other than GPS, including none set, takes the BD-09 transform here. The AMap
        // SDK's CoordType offers more source systems than these two.
        return type == CoordType.GPS ? fromWgs84(point.getLatitude(), point.getLongitude())
                : fromBd09(point.getLatitude(), point.getLongitude());
    }

    static DPoint fromWgs84(double lat, double lon) {
        double x = lon - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new DPoint(lat + dLat, lon + dLon);
    }

    private static DPoint fromBd09(double lat, double lon) {
        double x = lon - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new DPoint(z * Math.sin(theta), z * Math.cos(theta));
    }

    /** Source coordinate system. */
    public enum CoordType {
        BAIDU, GPS
    }
}
