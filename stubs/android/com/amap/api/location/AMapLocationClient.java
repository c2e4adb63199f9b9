// Stand-in for com.amap.api.location.AMapLocationClient of the AMap location SDK: hands on to Android's
// LocationManager (GPS provider) and reports each fix as an AMapLocation converted to GCJ-02, with the
// city code and address of the nearest place of the AMap places data file.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.Places;

/**
 * Location client.
 */
public class AMapLocationClient {
    private final LocationManager manager;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        // Only the GPS provider and the interval are used, and the option's location mode is
        // ignored. The AMap SDK's high-accuracy mode also uses network positioning.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getInterval(), 0, gpsListener, Looper.getMainLooper());
        final Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    report(last);
                }
            });
        }
    }

    public void stopLocation() {
        manager.removeUpdates(gpsListener);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void report(Location fix) {
        if (listener == null) return;
        AMapLocation location = new AMapLocation(fix);
        DPoint gcj = CoordinateConverter.fromWgs84(fix.getLatitude(), fix.getLongitude());
        location.setLatitude(gcj.getLatitude());
        location.setLongitude(gcj.getLongitude());
        // The address and city code come from the nearest entry of the places data file.
        Places.Place place = Places.nearest(gcj.getLatitude(), gcj.getLongitude());
        location.cityCode = place.citycode;
        location.address = place.district + place.address;
        listener.onLocationChanged(location);
    }
}
