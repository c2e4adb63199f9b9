/*
 * All work starts in onCreate. It arms the lend timeout, sends one status query at once and starts
 * the poll timer with POLL_INTERVAL. Each status reported through onBikeStatusChanged moves the
 * riding flag from false to true and back to false, and sends one broadcast at each change. The
 * service stops itself on the lend timeout, at the end of the ride, or on an ACTION_STOP_RIDING
 * broadcast. onDestroy then cancels the timeout, the receiver and the business object.
 */
package com.ixtarex.bike.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import com.ixtarex.bike.businessold.BikeStatusBusinessOld;
import com.ixtarex.bike.interfaces.IBikeStatus;
import com.ixtarex.bike.modelold.RecordInfo;
import com.ixtarex.bike.util.Constants;
import com.ixtarex.bike.util.DBManagerOld;
import com.ixtarex.bike.util.DateUtils;
import com.ixtarex.bike.util.SharedPreferencesUtils;

/**
 * Follows a bike whose lock the server opens (no Bluetooth) by polling the user's borrow status:
 * "1" starts the ride (ACTION_LEND_BIKE_SUCC), a later "0" ends it (ACTION_RETURN_BIKE_SUCC).
 * No lend within LEND_TIMEOUT sends ACTION_LEND_BIKE_FAIL.
 */
public class BikeService extends Service implements IBikeStatus {
    /** Poll interval of the borrow status (ms). */
    public static final long POLL_INTERVAL = 3000;
    /** Time allowed for the lend (ms), below UnlockingPopupWindow's wait. */
    public static final long LEND_TIMEOUT = 50000;

    private BikeStatusBusinessOld bikeStatusBusinessOld;
    private Handler handler = new Handler();
    /**
     * Makes each broadcast fire once: repeated "1" polls after the lend are ignored, and a "0"
     * that arrives before any "1" is ignored while the lend is still awaited.
     */
    private boolean riding;

    private Runnable lendTimeout = new Runnable() {
        @Override
        public void run() {
            sendBroadcast(new Intent(Constants.ACTION_LEND_BIKE_FAIL));
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        bikeStatusBusinessOld = new BikeStatusBusinessOld(this, this);
        registerReceiver(stopReceiver, new IntentFilter(Constants.ACTION_STOP_RIDING));
        handler.postDelayed(lendTimeout, LEND_TIMEOUT);
        bikeStatusBusinessOld.queryBikeStatus();
        bikeStatusBusinessOld.startTiming(POLL_INTERVAL);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand does no work, so a second start does not reset the timeout or polling.
        // Not sticky means a killed service is not recreated, and the riding flag held in memory
        // is lost.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(lendTimeout);
        unregisterReceiver(stopReceiver);
        bikeStatusBusinessOld.onDestroy();
        super.onDestroy();
    }

    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    };

    @Override
    public void onBikeStatusChanged(String status) {
        if ("1".equals(status) && !riding) {
            riding = true;
            // The timeout is cancelled once the lend is seen; otherwise it would report a failed
            // lend in the middle of the ride.
            handler.removeCallbacks(lendTimeout);
            Constants.isGoRiding = true;
            new SharedPreferencesUtils(this).setLendFlag(true);
            sendBroadcast(new Intent(Constants.ACTION_LEND_BIKE_SUCC));
        } else if ("0".equals(status) && riding) {
            riding = false;
            // The return time is written to the local ride record before the broadcast and before
            // the service stops.
            new DBManagerOld(this).updateReturnTime(DateUtils.getNowDate());
            sendBroadcast(new Intent(Constants.ACTION_RETURN_BIKE_SUCC));
            stopSelf();
        }
    }

    /**
     * These two callbacks are not used by this service and are left empty.
     */
    @Override
    public void loadLastRecordMsg(RecordInfo recordInfo) {
    }

    @Override
    public void dismissLoading() {
    }
}
