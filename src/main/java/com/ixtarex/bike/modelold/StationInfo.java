/*
 * Holds station rows. Each StationItem keeps latitude, longitude, address and two counts as
 * strings; rows starts null.
 */
package com.ixtarex.bike.modelold;

import java.util.ArrayList;

/**
 * 站点列表应答。
 */
public class StationInfo {
    private ArrayList<StationItem> rows;

    public ArrayList<StationItem> getRows() { return rows; }
    public void setRows(ArrayList<StationItem> rows) { this.rows = rows; }

    /** 一个站点（百度坐标）。 */
    public static class StationItem {
        /**
         * Coordinates are strings, so parse both before use and expect null when a row lacks them.
         */
        private String latitude;
        private String longitude;
        private String address;
        /**
         * borrow_count and park_count keep underscores in field and accessor names, as in
         * getBorrow_count; they are text, so parse them before comparing.
         */
        private String borrow_count;
        private String park_count;

        public String getLatitude() { return latitude; }
        public void setLatitude(String latitude) { this.latitude = latitude; }
        public String getLongitude() { return longitude; }
        public void setLongitude(String longitude) { this.longitude = longitude; }
        public String getAddress() { return address; }
        public void setAddress(String address) { this.address = address; }
        public String getBorrow_count() { return borrow_count; }
        public void setBorrow_count(String borrow_count) { this.borrow_count = borrow_count; }
        public String getPark_count() { return park_count; }
        public void setPark_count(String park_count) { this.park_count = park_count; }
    }
}
