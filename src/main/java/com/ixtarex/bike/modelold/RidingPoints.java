/*
 * Wraps a list of LLPoint track points; points starts null, so a reader must check it before
 * iterating.
 */
package com.ixtarex.bike.modelold;

import java.util.ArrayList;

/**
 * 上传的骑行轨迹 (trackStr)。
 */
public class RidingPoints {
    private ArrayList<LLPoint> points;

    public ArrayList<LLPoint> getPoints() { return points; }
    public void setPoints(ArrayList<LLPoint> points) { this.points = points; }

    /** 轨迹点。 */
    public static class LLPoint {
        private String latitude;
        private String longitude;

        /**
         * The empty constructor stays alongside the two-argument one, so a point can still be
         * created blank and filled by setters.
         */
        public LLPoint() {
        }

        /**
         * Argument order is latitude then longitude; both are strings, so swapping them still
         * compiles.
         */
        public LLPoint(String latitude, String longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public String getLatitude() { return latitude; }
        public void setLatitude(String latitude) { this.latitude = latitude; }
        public String getLongitude() { return longitude; }
        public void setLongitude(String longitude) { this.longitude = longitude; }
    }
}
