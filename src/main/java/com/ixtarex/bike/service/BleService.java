/*
 * Each request arrives as an Intent, either as a start command or as an ACTION_IS_LOCKED
 * broadcast, and its "type" extra picks the mode. handle() stores the lock's address, password and
 * key, arms the timeout, and then either writes the command on the current connection or opens a
 * new one. Setting up a connection goes connect, discover services, enable notifications, then
 * write the command. Each GATT callback is re-posted to the main-thread handler and dropped if its
 * gatt is no longer the current one. Answers from the lock go to onAnswer, which leaves the
 * connection in CONN mode so it keeps watching for the lock to close. Lend and return uploads go
 * through BleBusinessOld, whose callbacks continue the re-send chain or stop the service.
 */
package com.ixtarex.bike.service;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.ixtarex.bike.businessold.BleBusinessOld;
import com.ixtarex.bike.interfaces.IBleView;
import com.ixtarex.bike.modelold.BorrowRsp;
import com.ixtarex.bike.modelold.RidingInfo;
import com.ixtarex.bike.module.MainActivity;
import com.ixtarex.bike.util.Constants;
import com.ixtarex.bike.util.Converter;
import com.ixtarex.bike.util.DBManagerOld;
import com.ixtarex.bike.util.DateUtils;
import com.ixtarex.bike.util.Logs;
import com.ixtarex.bike.util.ObjUtils;
import com.ixtarex.bike.util.SharedPreferencesUtils;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Talks to the bike's Bluetooth LE lock: opens it (OPEN), watches a ride's lock for closing (CONN),
 * asks whether it is closed (STATUS, also through ACTION_IS_LOCKED) and re-sends pending lend and
 * return uploads (UPLOAD_DATA). One BleBusinessOld is kept for the ride.
 */
@SuppressWarnings("deprecation")
public class BleService extends Service implements IBleView {
    private static final String TAG = "BleService";

    /** The lock's one GATT service and its one characteristic (write + notify). */
    public static final UUID SERVICE_UUID = UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb");
    /** Client characteristic configuration descriptor, written to turn notifications on. */
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** UTF-8 commands "open,&lt;password&gt;,&lt;key&gt;" and "status,&lt;password&gt;,&lt;key&gt;". */
    public static final String COMMAND_OPEN = "open";
    public static final String COMMAND_STATUS = "status";
    /** Answers: "opened,&lt;battery&gt;,&lt;lockId&gt;,&lt;boothType&gt;", "refused", "open", "closed". */
    public static final String ANSWER_OPENED = "opened";
    public static final String ANSWER_REFUSED = "refused";
    public static final String ANSWER_OPEN = "open";
    public static final String ANSWER_CLOSED = "closed";
    public static final Charset UTF_8 = Charset.forName("UTF-8");
    /** No answer within this time ends OPEN and STATUS. */
    public static final long TIMEOUT = 20000;
    /** The lock's last "opened" answer, kept so that a lend can be re-sent. */
    private static final String KEY_LOCK_DATA = "BLE_LOCK_DATA";

    private BleBusinessOld bleBusinessOld;
    private DBManagerOld db;
    private SharedPreferencesUtils spUtils;
    /**
     * GATT callbacks arrive on binder threads. Posting them to the main looper runs them on the
     * same thread as onStartCommand and the receiver, so the fields below are touched from one
     * thread only.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;
    /**
     * The current mode. Every answer except "refused", and the timeout outside OPEN, set it back
     * to CONN.
     */
    private int type;
    private String mac, psw, key, code, lockType;
    /**
     * Cleared only by a new OPEN, so a ride's return is recorded once even if the lock reports
     * "closed" many times.
     */
    private boolean locked;

    @Override
    public void onCreate() {
        super.onCreate();
        db = new DBManagerOld(this);
        spUtils = new SharedPreferencesUtils(this);
        bleBusinessOld = new BleBusinessOld(this, this);
        registerReceiver(receiver, new IntentFilter(Constants.ACTION_IS_LOCKED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null)
            handle(intent);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Passing null drops the timeout and any GATT runnables still queued, so none of them run
        // after disconnect() has cleared the connection.
        handler.removeCallbacksAndMessages(null);
        disconnect();
        unregisterReceiver(receiver);
        bleBusinessOld.onDestroy();
        super.onDestroy();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handle(intent);
        }
    };

    private void handle(Intent intent) {
        type = intent.getIntExtra("type", 0);
        // UPLOAD_DATA needs no Bluetooth; mac, psw and key keep their earlier values.
        if (type == Constants.BLE_TYPE_UPLOAD_DATA) {
            upload();
            return;
        }
        String newMac = intent.getStringExtra("mac");
        psw = intent.getStringExtra("password");
        key = intent.getStringExtra("key");
        if (type == Constants.BLE_TYPE_OPEN) {
            code = intent.getStringExtra("code");
            lockType = intent.getStringExtra("lockType");
            locked = false;
        }
        handler.removeCallbacks(timeout);
        // CONN has no deadline, because watching for the lock to close may last the whole ride.
        if (type != Constants.BLE_TYPE_CONN)
            handler.postDelayed(timeout, TIMEOUT);
        // The connection is reused only when setup has finished, which onDescriptorWrite marks by
        // setting characteristic, and the address is the same. A request that arrives during
        // setup, or for another lock, closes the connection and starts again.
        if (gatt != null && characteristic != null && newMac.equals(mac)) {
            command();
        } else {
            disconnect();
            mac = newMac;
            gatt = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter()
                    .getRemoteDevice(mac).connectGatt(this, false, callback);
        }
    }

    private Runnable timeout = new Runnable() {
        @Override
        public void run() {
            // For OPEN, a timeout ends the service. For other modes it reports the timeout and
            // falls back to CONN, keeping a connection that is ready and closing one still being
            // set up.
            Logs.uploadLog(mac + ", 蓝牙连接超时");
            if (type == Constants.BLE_TYPE_OPEN) {
                sendBroadcast(new Intent(Constants.ACTION_UNLOCK_TIMEOUT_CONN));
                stopSelf();
            } else {
                sendBroadcast(new Intent(Constants.ACTION_SCAN_TIMEOUT_CONN));
                if (characteristic == null)
                    disconnect();
                type = Constants.BLE_TYPE_CONN;
            }
        }
    };

    private void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        gatt = null;
        characteristic = null;
    }

    /** Writes the command of the current type; CONN asks the state too, to see a lock closed meanwhile. */
    private void command() {
        // Any mode other than OPEN asks for the state; with password "p" and key "k" the bytes are
        // "status,p,k".
        String cmd = type == Constants.BLE_TYPE_OPEN ? COMMAND_OPEN : COMMAND_STATUS;
        characteristic.setValue((cmd + "," + psw + "," + key).getBytes(UTF_8));
        gatt.writeCharacteristic(characteristic);
    }

    private void onAnswer(String answer) {
        Logs.i(TAG, "lock answer: " + answer);
        // A limit of -1 keeps trailing empty fields. "opened,80,L1," therefore splits into 4
        // parts, with the last one empty, and passes the length check below.
        String[] parts = answer.split(",", -1);
        // An "opened" answer counts only in OPEN mode and only with exactly four fields; otherwise
        // it matches no branch and is ignored.
        if (ANSWER_OPENED.equals(parts[0]) && parts.length == 4 && type == Constants.BLE_TYPE_OPEN) {
            handler.removeCallbacks(timeout);
            opened(answer, parts[1], parts[2], parts[3]);
        } else if (ANSWER_REFUSED.equals(parts[0])) {
            handler.removeCallbacks(timeout);
            if (type == Constants.BLE_TYPE_OPEN) {
                sendBroadcast(new Intent(Constants.ACTION_UNLOCK_FAIL));
                stopSelf();
            } else {
                sendBroadcast(new Intent(Constants.ACTION_SCAN_TIMEOUT_CONN));
            }
        } else if (ANSWER_OPEN.equals(parts[0])) {
            handler.removeCallbacks(timeout);
            if (type == Constants.BLE_TYPE_STATUS) {
                Intent intent = new Intent(Constants.ACTION_LOCK);
                intent.putExtra("status", "0");
                sendBroadcast(intent);
            }
            type = Constants.BLE_TYPE_CONN;
        } else if (ANSWER_CLOSED.equals(parts[0])) {
            handler.removeCallbacks(timeout);
            type = Constants.BLE_TYPE_CONN;
            onLocked();
        }
    }

    /** The lock opened: the ride starts here, then the lend is uploaded and the lock watched. */
    private void opened(String answer, String battery, String lockId, String boothType) {
        Logs.uploadLog(Constants.userModel.getCardCode() + ", " + mac + ", 开锁成功");
        spUtils.setLockType(lockType);
        String[] position = position();
        spUtils.setLendLatLon(position[0], position[1]);
        // The whole answer is stored so that upload() can split it again into battery, lock id and
        // booth type.
        spUtils.putString(KEY_LOCK_DATA, answer);
        // The old riding row is deleted before the new one is saved, so getRidingInfo reads this
        // ride.
        db.deleteRidingInfo();
        RidingInfo info = new RidingInfo();
        info.setBikeNum(code);
        info.setMac(mac);
        info.setKey(key);
        info.setPsw(psw);
        info.setCardCode(Constants.userModel.getCardCode());
        info.setLendTime(DateUtils.getNowDate());
        db.saveRidingInfo(info);
        db.updateRidingInfoLendFlag("1");
        Constants.isBleRiding = true;
        Constants.isShowTipBefore = false;
        sendBroadcast(new Intent(Constants.ACTION_UNLOCK_SUCC));
        // The ride is saved locally and announced before the lend is uploaded, so a failed upload
        // still leaves its data in storage.
        bleBusinessOld.lendBike(battery, lockId, boothType);
        type = Constants.BLE_TYPE_CONN;
    }

    /** The lock is closed: the ride ends locally, then the return is uploaded. */
    private void onLocked() {
        // Every "closed" answer broadcasts status "1", but the database updates and returnBike run
        // only on the first one after an OPEN.
        if (!locked) {
            locked = true;
            Logs.uploadLog(Constants.userModel.getCardCode() + ", " + mac + ", 已关锁");
            db.updateLockStatus("1");
            db.updateReturnTime(DateUtils.getNowDate());
            db.updateRidingInfoReturnFlag("1");
            String[] position = position();
            spUtils.setReturnLatLon(position[0], position[1]);
            bleBusinessOld.returnBike();
        }
        Intent intent = new Intent(Constants.ACTION_LOCK);
        intent.putExtra("status", "1");
        sendBroadcast(intent);
    }

    /** Re-sends a pending lend, then a pending return, then stops. */
    private void upload() {
        RidingInfo info = db.getRidingInfo();
        // A pending lend is checked before a pending return. lendSucc calls upload() again in
        // UPLOAD_DATA mode, so after the lend succeeds the next pass moves on to the return.
        if (info != null && "1".equals(info.getExtends3())) {
            // When nothing is stored, the default ",,," splits into four empty strings, so indexes
            // 1 to 3 still exist.
            String[] lockData = spUtils.getString(KEY_LOCK_DATA, ",,,").split(",", -1);
            bleBusinessOld.lendBike(lockData[1], lockData[2], lockData[3]);
        } else if (info != null && "1".equals(info.getExtends2())) {
            bleBusinessOld.returnBike();
        } else {
            stopSelf();
        }
    }

    /** The phone's position in WGS-84 as {lat, lon}, cut as the uploads cut it; blank when unknown. */
    private String[] position() {
        LatLng last = spUtils.getLastLocPosition();
        // A live location from MainActivity takes precedence over the stored last position.
        if (MainActivity.myLocation != null)
            last = new LatLng(MainActivity.myLocation.getLatitude(), MainActivity.myLocation.getLongitude());
        if (last == null)
            return new String[]{"", ""};
        LatLonPoint wgs84 = Converter.toWGS84Point(last.latitude, last.longitude);
        String lat = "" + wgs84.getLatitude();
        String lon = "" + wgs84.getLongitude();
        // The values are cut, not rounded: "26.123456789" becomes "26.123456" (9 characters), and
        // "118.0123456789" becomes "118.012345" (10 characters, one more for a three-digit whole
        // part).
        return new String[]{lat.length() > 9 ? lat.substring(0, 9) : lat, lon.length() > 10 ? lon.substring(0, 10) : lon};
    }

    private BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Any state other than connected clears gatt and characteristic, so the next
                    // request opens a new connection.
                    if (g != gatt)
                        return;
                    if (newState == BluetoothProfile.STATE_CONNECTED)
                        g.discoverServices();
                    else
                        disconnect();
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BluetoothGattService service = g.getService(SERVICE_UUID);
                    // If the service is missing, the connection stays without a characteristic,
                    // and in timed modes the timeout then ends it.
                    if (g != gatt || service == null)
                        return;
                    BluetoothGattCharacteristic c = service.getCharacteristic(CHARACTERISTIC_UUID);
                    g.setCharacteristicNotification(c, true);
                    BluetoothGattDescriptor descriptor = c.getDescriptor(CCCD_UUID);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    // The command is written only once this descriptor write completes, in
                    // onDescriptorWrite, because Android's GATT client takes one operation at a
                    // time and the answer arrives as a notification.
                    g.writeDescriptor(descriptor);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor descriptor, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt)
                        return;
                    // Setting characteristic here is what lets handle() reuse this connection for
                    // later requests.
                    characteristic = descriptor.getCharacteristic();
                    command();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt g, BluetoothGattCharacteristic c) {
            // The value is decoded at once on the callback thread, so the posted runnable holds
            // the bytes of this notification.
            final String answer = new String(c.getValue(), UTF_8);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g == gatt)
                        onAnswer(answer);
                }
            });
        }
    };

    @Override
    public void lendSucc(BorrowRsp rsp) {
        spUtils.setLendFlag(true);
        // After a live OPEN this only sets the flag; in UPLOAD_DATA mode it goes on to the
        // pending-return check.
        if (type == Constants.BLE_TYPE_UPLOAD_DATA)
            upload();
    }

    @Override
    public void returnSucc(BorrowRsp rsp) {
        Intent intent = new Intent(Constants.ACTION_RETURN_SUCC);
        intent.putExtra("data", ObjUtils.Obj2Json(rsp));
        sendBroadcast(intent);
        // A successful return stops the service, and onDestroy closes the connection.
        stopSelf();
    }

    @Override
    public void returnFail(String msg) {
        // A failed return is only logged; the service and its connection stay up.
        Logs.i(TAG, "return failed: " + msg);
    }

    @Override
    public void dismissLoading() {
    }
}
