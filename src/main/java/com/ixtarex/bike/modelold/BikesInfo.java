/*
 * Holds the nearby-bike rows. Unlike AppData's lists, rows starts null, so callers must check it
 * before iterating; each BikeItem pairs a bike number with an int redBike and a Location.
 */
package com.ixtarex.bike.modelold;

import java.util.ArrayList;

/**
 * 附近车辆应答。
 */
public class BikesInfo {
    private ArrayList<BikeItem> rows;

    public ArrayList<BikeItem> getRows() { return rows; }
    public void setRows(ArrayList<BikeItem> rows) { this.rows = rows; }

    /** 一辆车。 */
    public static class BikeItem {
        private String bikeNum;
        /**
         * An int, so an absent value reads as 0 and cannot be told apart from an explicit 0.
         */
        private int redBike;
        private Location location;

        public String getBikeNum() { return bikeNum; }
        public void setBikeNum(String bikeNum) { this.bikeNum = bikeNum; }
        public int getRedBike() { return redBike; }
        public void setRedBike(int redBike) { this.redBike = redBike; }
        public Location getLocation() { return location; }
        public void setLocation(Location location) { this.location = location; }
    }

    /** GeoJSON 位置：coordinates = [经度, 纬度] (WGS-84)。 */
    public static class Location {
        /**
         * Boxed Double array: elements can be null and the length is not checked, so reading the
         * second coordinate needs a length of at least 2.
         */
        private Double[] coordinates;

        public Double[] getCoordinates() { return coordinates; }
        public void setCoordinates(Double[] coordinates) { this.coordinates = coordinates; }
    }
}
