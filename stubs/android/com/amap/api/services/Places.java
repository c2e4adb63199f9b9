// Stand-in helper (no counterpart in the AMap search SDK): the places data file places.json that the
// GeocodeSearch, Inputtips and AMapLocationClient stand-ins answer from, and the haversine distance.
package com.amap.api.services;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The places of places.json (GCJ-02).
 */
public class Places {

    /** One place of the data file. */
    public static class Place {
        public String id, name, district, address, adcode, citycode;
        public double lat, lng;
    }

    private static List<Place> all;

    public static synchronized List<Place> all() {
        if (all == null) {
            all = Arrays.asList(new Gson().fromJson(new InputStreamReader(
                    Places.class.getResourceAsStream("places.json"), StandardCharsets.UTF_8), Place[].class));
        }
        return all;
    }

    /** The place nearest to the point. */
    public static Place nearest(double lat, double lng) {
        Place best = null;
        for (Place p : all()) {
            if (best == null || distance(lat, lng, p.lat, p.lng) < distance(lat, lng, best.lat, best.lng)) best = p;
        }
        return best;
    }

    /** Places whose name contains the keyword, in the city (city code or adcode) when one is given. */
    public static List<Place> search(String keyword, String city) {
        List<Place> list = new ArrayList<>();
        for (Place p : all()) {
            boolean inCity = city == null || city.isEmpty() || city.equals(p.citycode) || city.equals(p.adcode);
            if (inCity && p.name.contains(keyword)) list.add(p);
        }
        return list;
    }

    /** Haversine distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(a));
    }
}
