/*
 * onCreate reloads the stored track and distance, starts the location client at
 * Constants.locationInterval and listens for the stop broadcast. Each fix passes through
 * onLocationChanged, which adds it to the in-memory list and to the database, adds the leg length
 * and broadcasts the state. onDestroy stops and releases the location client.
 */
package com.ixtarex.bike.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.LatLng;
import com.ixtarex.bike.modelold.RidingInfo;
import com.ixtarex.bike.modelold.RidingPoint;
import com.ixtarex.bike.util.Constants;
import com.ixtarex.bike.util.DBManagerOld;
import com.ixtarex.bike.util.StringUtils;
import com.ixtarex.bike.util.Utils;

import java.util.ArrayList;

/**
 * Records the ride's track: each location fix is stored as a RidingPoint, adds to the ride's
 * distance and is broadcast with the whole track. Fixes are skipped while parked (isTemPark);
 * ACTION_STOP_RIDING ends it.
 */
public class RidingService extends Service implements AMapLocationListener {
    private AMapLocationClient locationClient;
    private DBManagerOld db;
    /**
     * An in-memory copy of the stored track; the last element is the start of the next leg.
     */
    private ArrayList<LatLng> points = new ArrayList<>();
    /**
     * Running sum of Utils.Distance over consecutive fixes, kept as a double so fractions carry
     * from one fix to the next. Only the stored and broadcast values are cut to int.
     */
    private double distance;

    @Override
    public void onCreate() {
        super.onCreate();
        db = new DBManagerOld(this);
        // A ride resumed after a restart goes on from its stored track and distance.
        for (RidingPoint point : db.getRidingPoints())
            points.add(new LatLng(Double.parseDouble(point.getLatitude()), Double.parseDouble(point.getLongitude())));
        RidingInfo ridingInfo = db.getRidingInfo();
        // A blank stored distance leaves the sum at 0.
        if (ridingInfo != null && StringUtils.isNotBlank(ridingInfo.getDistance()))
            distance = Double.parseDouble(ridingInfo.getDistance());
        locationClient = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setInterval(Constants.locationInterval);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(this);
        locationClient.startLocation();
        registerReceiver(stopReceiver, new IntentFilter(Constants.ACTION_STOP_RIDING));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A killed service is not recreated; a later start rebuilds the track in onCreate.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(stopReceiver);
        locationClient.stopLocation();
        locationClient.onDestroy();
        super.onDestroy();
    }

    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    };

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Failed fixes (non-zero error code) and fixes taken while parked are neither stored nor
        // counted. The first fix after parking is joined straight to the last fix before it.
        if (location == null || location.getErrorCode() != 0 || Constants.isTemPark)
            return;
        LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
        // The first fix only starts the track and adds no distance.
        if (!points.isEmpty()) {
            LatLng last = points.get(points.size() - 1);
            // Utils.Distance takes longitude before latitude for each point.
            distance += Utils.Distance(last.longitude, last.latitude, point.longitude, point.latitude);
        }
        points.add(point);
        RidingPoint ridingPoint = new RidingPoint();
        ridingPoint.setLatitude("" + point.latitude);
        ridingPoint.setLongitude("" + point.longitude);
        db.saveRidingPoint(ridingPoint);
        db.updateRidingDistance("" + (int) distance);

        Intent intent = new Intent(Constants.ACTION_SEND_RIDING_MESSAGE);
        // The whole track is sent with every fix, so the extra grows as the ride goes on.
        intent.putParcelableArrayListExtra("points", new ArrayList<>(points));
        intent.putExtra("distance", "" + (int) distance);
        // Distance 2500 gives 2500 / 1000 * 60 * 9.7 = 1455, sent as "1455".
        intent.putExtra("cal", "" + (int) (distance / 1000 * 60 * 9.7));
        sendBroadcast(intent);
    }
}
