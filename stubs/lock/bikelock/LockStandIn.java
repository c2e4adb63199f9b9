// Stand-in for the bike's Bluetooth LE lock: a peripheral at the lock's mac with one GATT service and
// one write + notify characteristic (the wire format of com.ixtarex.bike.service.BleService), played
// through Robolectric's Bluetooth shadows. It checks the password and key of each command, opens its
// shackle on "open", tells its state on "status", and notifies "closed" unasked when close() shuts it.
package bikelock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.ixtarex.bike.service.BleService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * A bike lock within reach of the phone. Usage in a Robolectric test:
 * {@code LockStandIn lock = LockStandIn.install(mac, password, key);} then start BleService and
 * {@code lock.pump()} (runs the main looper); {@code lock.close()} shuts the shackle.
 * Answers are posted to the main looper, as a real device answers later.
 */
@SuppressWarnings("deprecation")
public class LockStandIn {
    public final String mac;
    public final String password;
    public final String key;
    /** Sent in the "opened" answer. */
    public String battery = "90";
    public String lockId;
    public String boothType = "1";

    private boolean open;
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic characteristic;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private LockStandIn(String mac, String password, String key) {
        this.mac = mac;
        this.password = password;
        this.key = key;
        this.lockId = mac.replace(":", "");
    }

    /**
     * Puts a closed lock at mac, turns the phone's Bluetooth on (with BLE) and answers every
     * connectGatt to that mac from now on.
     */
    public static LockStandIn install(String mac, String password, String key) {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        final LockStandIn lock = new LockStandIn(mac, password, key);
        ShadowBluetoothDevice device = shadowOf(adapter.getRemoteDevice(mac));
        device.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt g) {
                lock.accept(g);
            }
        });
        return lock;
    }

    /** Runs what is due on the main looper: connection, discovery, answers, the app's handling. */
    public void pump() {
        ShadowLooper.idleMainLooper();
    }

    /** True while the shackle is open. */
    public boolean isOpen() {
        return open;
    }

    /** True while the app holds a connection to the lock. */
    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** The rider shuts the shackle: the lock notifies "closed" unasked to a connected app. */
    public void close() {
        open = false;
        notifyApp(BleService.ANSWER_CLOSED);
    }

    /** A new connection from the app: offer the service, hear its writes, then connect. */
    private void accept(final BluetoothGatt g) {
        BluetoothGattService service = new BluetoothGattService(BleService.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(BleService.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(BleService.CCCD_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
        final ShadowBluetoothGatt shadow = shadowOf(g);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(c);
        final BluetoothGattCallback appCallback = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                appCallback.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                appCallback.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                appCallback.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
                appCallback.onCharacteristicWrite(gatt, ch, status);
                final String command = new String(shadow.getLatestWrittenBytes(), BleService.UTF_8);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyApp(answer(command));
                    }
                });
            }
        });
        gatt = g;
        this.appCallback = appCallback;
        characteristic = c;
        handler.post(new Runnable() {
            @Override
            public void run() {
                shadow.notifyConnection(mac);
            }
        });
    }

    private String answer(String command) {
        String[] p = command.split(",", -1);
        if (p.length != 3 || !password.equals(p[1]) || !key.equals(p[2]))
            return BleService.ANSWER_REFUSED;
        if (BleService.COMMAND_OPEN.equals(p[0])) {
            open = true;
            return BleService.ANSWER_OPENED + "," + battery + "," + lockId + "," + boothType;
        }
        if (BleService.COMMAND_STATUS.equals(p[0]))
            return open ? BleService.ANSWER_OPEN : BleService.ANSWER_CLOSED;
        return BleService.ANSWER_REFUSED;
    }

    /** Sends a notification, if the app is connected and has turned notifications on. */
    private void notifyApp(String message) {
        BluetoothGattDescriptor cccd = characteristic == null ? null : characteristic.getDescriptor(BleService.CCCD_UUID);
        if (!isConnected() || !Arrays.equals(cccd.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE))
            return;
        characteristic.setValue(message.getBytes(BleService.UTF_8));
        appCallback.onCharacteristicChanged(gatt, characteristic);
    }
}
