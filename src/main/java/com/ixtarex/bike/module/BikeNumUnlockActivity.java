/*
 * Unlocks a bike from a typed number: the code and current location go to ScanBusinessOld, whose
 * IScanView callbacks decide what follows. When the reply carries a lock device id, the lock
 * details are passed to UnlockingActivity to open the lock. Otherwise BikeService is started and a
 * waiting popup is shown until a lend-success broadcast arrives. That broadcast triggers
 * back2Main, which stores a fresh riding record and returns the bike number to the caller.
 */
package com.ixtarex.bike.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.ixtarex.bike.R;
import com.ixtarex.bike.businessold.ScanBusinessOld;
import com.ixtarex.bike.interfaces.IScanView;
import com.ixtarex.bike.model.LockInfo;
import com.ixtarex.bike.modelold.RidingInfo;
import com.ixtarex.bike.service.BikeService;
import com.ixtarex.bike.util.Constants;
import com.ixtarex.bike.util.DBManagerOld;
import com.ixtarex.bike.util.DateUtils;
import com.ixtarex.bike.util.StringUtils;
import com.ixtarex.bike.util.ToastUtils;
import com.ixtarex.bike.view.UnlockingPopupWindow;

public class BikeNumUnlockActivity extends BaseActivity implements IScanView {
	
	private EditText num;
	private ScanBusinessOld scanBusinessOld;
	private UnlockingPopupWindow unlockingPopupWindow;
	private String TAG = "BikeNumUnlockActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_num_unlock);
		init();
	}
	
	private void init(){
		scanBusinessOld = new ScanBusinessOld(this, this);
		setTitle(getString(R.string.unlock), "");
		num = (EditText) findViewById(R.id.unlock_num);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// One receiver is registered for two actions, and the single unregister in onPause removes
		// both, so registration lasts only while the screen is resumed.
		IntentFilter lendFilter = new IntentFilter(Constants.ACTION_LEND_BIKE_SUCC);
		IntentFilter returnFilter = new IntentFilter(Constants.ACTION_RETURN_BIKE_SUCC);
		registerReceiver(bikeStatusReceiver, lendFilter);
		registerReceiver(bikeStatusReceiver, returnFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(bikeStatusReceiver);
	}

	
	public void unlock(View v){		
		String code = num.getText().toString();
		if(StringUtils.isBlank(code)){
			ToastUtils.showToastShort(getString(R.string.input_bike_num));
			return;
		}
		// A location is needed for both lend calls; without MainActivity.myLocation nothing is
		// sent.
		if(MainActivity.myLocation == null ){
			ToastUtils.showToastShort("获取定位信息失败");
			return;
		}
		
		// Twelve-character codes use lendBikeNew with an extra "0" argument; any other length,
		// such as nine digits, uses lendBike.
		if(code.length()==12){
			showProgressDialog();
			scanBusinessOld.lendBikeNew(code, MainActivity.myLocation.getLongitude()+"", MainActivity.myLocation.getLatitude()+"", "0");
		}else{
			showProgressDialog();
			scanBusinessOld.lendBike(code, MainActivity.myLocation.getLongitude()+"", MainActivity.myLocation.getLatitude()+"");
		}
	}

	@Override
	public void dismissLoading() {
		dismissProgressDialog();
	}

	@Override
	public void lendSucc(LockInfo lockInfo) {	
		// Missing lock info or a blank device id falls through to the service-and-popup path
		// below.
		if(lockInfo!=null&&StringUtils.isNotBlank(lockInfo.getDeviceId())){
			Intent intent = new Intent(BikeNumUnlockActivity.this, UnlockingActivity.class);
			intent.putExtra("type", Constants.BLE_TYPE_OPEN);
			intent.putExtra("code", num.getText().toString());

			intent.putExtra("mac", lockInfo.getDeviceId());
			intent.putExtra("password", lockInfo.getBoothKey());
			intent.putExtra("key", lockInfo.getConKey());
			intent.putExtra("lockType", lockInfo.getLockType()); 
			
			startActivity(intent);
			finish();
		}else{
			startService(new Intent(this, BikeService.class));
			// The popup is created once and reused on later lends from this screen.
			if(unlockingPopupWindow == null){
				unlockingPopupWindow = new UnlockingPopupWindow(this);
			}
			unlockingPopupWindow.showAtLocation(getRootView(this), Gravity.CENTER, 0, 0);
		}
		
	}

	@Override
	public void lendFail(String tips) {	
		ToastUtils.showToastLong(tips);
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the popup shows, so the user stays until the broadcast dismisses
		// it.
		if(unlockingPopupWindow != null && unlockingPopupWindow.isShowing()){
			return;
		}
		super.onBackPressed();
	}
	
	public void back2Main(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("result", num.getText().toString());
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		
        // Any earlier riding record is deleted first, leaving only the one for this bike, stamped
        // with the current time as lend time.
        DBManagerOld dbManagerOld = new DBManagerOld(this);
        dbManagerOld.deleteRidingInfo();
        RidingInfo info = new RidingInfo();
        info.setBikeNum(num.getText().toString());
        info.setCardCode(Constants.userModel.getCardCode());
        info.setLendTime(DateUtils.getNowDate());
        dbManagerOld.saveRidingInfo(info);
		finish();
	}
	
	private BroadcastReceiver bikeStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only lend-success acts; return-success is received and ignored.
			if (Constants.ACTION_LEND_BIKE_SUCC.equals(action)) {

				if(unlockingPopupWindow != null && unlockingPopupWindow.isShowing()){
					unlockingPopupWindow.dismiss();
				}
				back2Main();
			} else if (Constants.ACTION_RETURN_BIKE_SUCC.equals(action)) {

			}			
		}
	};

	@Override
	public void back(View view) {
		// Back opens CaptureActivity and closes this screen instead of returning to the previous
		// one.
		startActivity(new Intent(this, CaptureActivity.class));
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		scanBusinessOld.onDestroy();
	}
}
