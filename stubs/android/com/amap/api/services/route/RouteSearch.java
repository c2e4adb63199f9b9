// Stand-in for com.amap.api.services.route.RouteSearch of the AMap search SDK: the walk route is the
// straight path between its two points (haversine distance, walking pace 1.2 m/s), answered on the main looper.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.Places;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Route search.
 */
public class RouteSearch {
    public static final int WALK_DEFAULT = 0;
    private static final double WALK_SPEED = 1.2;
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, which asks the AMap service, this stub gives one path of one straight step,
     * its duration the distance over 1.2 m/s rounded (600 m gives 500 s), always with code 1000.
     */
    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        LatLonPoint from = query.fromAndTo.from, to = query.fromAndTo.to;
        float distance = (float) Places.distance(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude());
        List<WalkPath> paths = new ArrayList<>();
        paths.add(new WalkPath(distance, Math.round(distance / WALK_SPEED),
                Arrays.asList(new WalkStep(Arrays.asList(from, to)))));
        final WalkRouteResult result = new WalkRouteResult(from, to, paths);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onWalkRouteSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    /** Start and end of a route. */
    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    /** A walk route query. */
    public static class WalkRouteQuery {
        private final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
        }
    }

    /** Receives route results. */
    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);

        void onRideRouteSearched(RideRouteResult result, int rCode);
    }
}
