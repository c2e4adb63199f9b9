/*
 * Draws an AMap walking route on a 2D map and removes it again: one green polyline, start and end
 * markers, and optional markers at each step. The constructor only converts the endpoints.
 * addToMap builds a single polyline from the start point, every step's points in order, and the
 * end point, and records each marker and polyline it adds. removeFromMap removes exactly those
 * recorded objects and clears the lists, so a later addToMap starts fresh.
 */
package com.ixtarex.bike.util;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 2D 地图上的步行路线（折线 + 起终点标记）
 */
public class MyWalkRouteOverlay {

    private AMap aMap;
    private WalkPath walkPath;
    private LatLng startPoint;
    private LatLng endPoint;
    /**
     * Read only inside addToMap, so it must be set before drawing; changing it later leaves drawn
     * markers untouched.
     */
    private boolean nodeIconVisible = true;
    private List<Marker> markers = new ArrayList<>();
    private List<Polyline> polylines = new ArrayList<>();

    /**
     * toLatLng dereferences start and target, so neither may be null.
     */
    public MyWalkRouteOverlay(Context context, AMap aMap, WalkPath walkPath, LatLonPoint start, LatLonPoint target) {
        this.aMap = aMap;
        this.walkPath = walkPath;
        this.startPoint = toLatLng(start);
        this.endPoint = toLatLng(target);
    }

    private static LatLng toLatLng(LatLonPoint p) {
        return new LatLng(p.getLatitude(), p.getLongitude());
    }

    /** 是否显示各步骤的节点标记 */
    public void setNodeIconVisibility(boolean visible) {
        this.nodeIconVisible = visible;
    }

    /** 把路线画到地图上 */
    public void addToMap() {
        PolylineOptions options = new PolylineOptions().width(12).color(Color.parseColor("#2FB15A")).add(startPoint);
        for (WalkStep step : walkPath.getSteps()) {
            List<LatLonPoint> points = step.getPolyline();
            // A node marker goes at each step's first point, only when nodeIconVisible is set and
            // the step has points.
            if (nodeIconVisible && points != null && points.size() > 0) {
                markers.add(aMap.addMarker(new MarkerOptions().position(toLatLng(points.get(0))).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))));
            }
            if (points != null) {
                for (LatLonPoint p : points) {
                    options.add(toLatLng(p));
                }
            }
        }
        // Start and end are always joined to the route, even when they differ from the path's own
        // first and last points.
        options.add(endPoint);
        polylines.add(aMap.addPolyline(options));
        // These two markers are added whether or not nodeIconVisible is set.
        markers.add(aMap.addMarker(new MarkerOptions().position(startPoint).title("起点")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))));
        markers.add(aMap.addMarker(new MarkerOptions().position(endPoint).title("终点")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))));
    }

    /** 移除已画的路线与标记 */
    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        // Clearing makes a second removeFromMap do nothing. Calling addToMap twice without
        // removing draws the route twice, and both copies are tracked.
        markers.clear();
        polylines.clear();
    }
}
