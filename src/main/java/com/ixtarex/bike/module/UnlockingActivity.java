/*
 * Shows an animated waiting screen while BleService tries to open a lock. On creation it checks
 * for BLE support and an enabled adapter, then reads the lock details from the extras and starts
 * the service with them and the open type; each failed check sends the user back to
 * CaptureActivity. A Timing callback ticks at the interval passed to startTiming, cycling one to
 * three dots and advancing the progress bar until a tick limit ends the attempt. Broadcasts from
 * the service, received only while the screen is resumed, close it on success, failure or
 * connection timeout.
 */
package com.ixtarex.bike.module;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtarex.bike.R;
import com.ixtarex.bike.service.BleService;
import com.ixtarex.bike.util.Constants;
import com.ixtarex.bike.util.StringUtils;
import com.ixtarex.bike.util.Timing;
import com.ixtarex.bike.util.ToastUtils;

public class UnlockingActivity extends BaseActivity {

    /**
     * Ticks since the last start(); it drives both the progress bar and the 150-tick timeout.
     */
    private int tickCount = 0;
    private String code = "";
    private String keyStr;
    private String mac;
    private String psw;
    private String lockType;
    private ProgressBar progressBar;
    private TextView points;
    private Handler handler = new Handler();
    private Timing timing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_unlocking);
        init();
    }

    private void init() {

        ImageView image = (ImageView) findViewById(R.id.unlocking_img);
        // The image's drawable must be an AnimationDrawable in the layout, or this cast fails.
        AnimationDrawable loadingAnimation = (AnimationDrawable) image.getDrawable();//取得AnimationDrawable
        loadingAnimation.start();

        progressBar = (ProgressBar) findViewById(R.id.unlocking_progress);
        points = (TextView) findViewById(R.id.unlocking_points);
        timing = new Timing(this, new Timing.OnTimingListener() {
            @Override
            public void onTimeUp() {
                // tickCount only grows until start() resets it, while dotCount wraps. Successive
                // ticks show 1, 2 and 3 dots, then dotCount returns to 0 and the next tick shows
                // 1 again.
                tickCount++;
                dotCount++;
                setPointsText(dotCount);
                if(dotCount >= 3){
                    dotCount = 0;
                }
            }
        });
        // Timing is started here and again in onResume, and each start resets the tick count to
        // zero.
        start();

        // Without BLE support the user is sent back to the scanner screen.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastUtils.showToastLong("您的设备不支持蓝牙4.0");
            startActivity(new Intent(UnlockingActivity.this, CaptureActivity.class));
            finish();
            return;
        }
        //获取蓝牙管理类，检查是否有可用且已开启的蓝牙
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        // A null adapter means the device has no Bluetooth; disabled Bluetooth is handled the same
        // way.
        if(mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled())
        {
            ToastUtils.showToastLong("请打开蓝牙功能后再试");
            startActivity(new Intent(UnlockingActivity.this, CaptureActivity.class));
            finish();
            return;
        }

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            code = bundle.getString("code");
            mac = bundle.getString("mac");
            psw = bundle.getString("password");
            keyStr = bundle.getString("key");
            lockType = bundle.getString("lockType");

            // Password, MAC and key are each required, and a blank one of any of them shows the
            // same lock-info failure message.
            if(StringUtils.isBlank(psw)){
                ToastUtils.showToastLong("获取锁信息失败");
                startActivity(new Intent(UnlockingActivity.this, CaptureActivity.class));
                finish();
                return;
            }
            if(StringUtils.isBlank(mac)){
                ToastUtils.showToastLong("获取锁信息失败");
                startActivity(new Intent(UnlockingActivity.this, CaptureActivity.class));
                finish();
                return;
            }
            if(StringUtils.isBlank(keyStr)){
                ToastUtils.showToastLong("获取锁信息失败");
                startActivity(new Intent(UnlockingActivity.this, CaptureActivity.class));
                finish();
                return;
            }
            // All lock details are passed to the service as read; the result comes back through
            // the broadcasts handled by receiver.
            Intent intent = new Intent(UnlockingActivity.this, BleService.class);
            intent.putExtra("type", Constants.BLE_TYPE_OPEN);
            intent.putExtra("key",keyStr);
            intent.putExtra("password",psw);
            intent.putExtra("mac",mac);
            intent.putExtra("code",code);
            intent.putExtra("lockType",lockType);
            startService(intent);
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        start();
        // Registration is paired with the unregister call in onPause, so broadcasts that arrive
        // while the screen is paused are not seen.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_UNLOCK_SUCC);
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(Constants.ACTION_UNLOCK_FAIL);
        IntentFilter filter3 = new IntentFilter();
        filter3.addAction(Constants.ACTION_LOCK);
        registerReceiver(receiver, filter);
        registerReceiver(receiver, filter2);
        registerReceiver(receiver, filter3);

        IntentFilter filter4 = new IntentFilter();
        filter4.addAction(Constants.ACTION_UNLOCK_TIMEOUT_CONN);
        registerReceiver(receiver, filter4);

    }
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Success just closes this screen; failure and timeout go back to CaptureActivity.
            if(Constants.ACTION_UNLOCK_SUCC.equals(action)){

                finish();

            }else if(Constants.ACTION_UNLOCK_FAIL.equals(action)){
                startActivity(new Intent(UnlockingActivity.this, CaptureActivity.class));
                finish();

            }else if(Constants.ACTION_LOCK.equals(action)){
                // 锁状态变化在此页面无需处理
            }else if(Constants.ACTION_UNLOCK_TIMEOUT_CONN.equals(action)){
                ToastUtils.showToastShort("开锁超时");
                startActivity(new Intent(UnlockingActivity.this, CaptureActivity.class));
                finish();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
        // Stopping the timer while paused keeps ticks, and with them the timeout, from running in
        // the background.
        timing.stopTiming();
    }

    private int dotCount;
    public void start() {
        tickCount = 0;
        progressBar.setProgress(0);
        timing.startTiming(350);
    }

    public void setPointsText(int count) {
        String dots = "";
        for (int i = 1; i <= count; i++) {
            dots += ".";
        }
        points.setText(dots);

        // At 150 ticks the attempt ends; the bar moves only up to tick 90 and then holds until the
        // timeout.
        if(tickCount >= 150){
            unlockTimeOut();
        }

        if(tickCount <= 90){
            progressBar.setProgress(tickCount);
        }
    }
    private void unlockTimeOut() {
        // The timer is stopped first so that no further tick reaches this method again while the
        // activity finishes.
        timing.stopTiming();
        ToastUtils.showToastShort("开锁超时");
        startActivity(new Intent(UnlockingActivity.this, CaptureActivity.class));
        finish();
    }

}
