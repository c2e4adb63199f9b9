/*
 * Handles JPush broadcasts for bike borrowing: it stores the registration id, opens a detail
 * screen when a notification is tapped, and turns custom messages into riding-state changes. Each
 * onReceive rebuilds the preferences helper, the database manager and the two business helpers,
 * then dispatches by action. Custom messages go to parseMsg, which routes on the content type to
 * openSucc, lockSucc or temPark. Those update the local riding record, shared preferences and
 * static flags in Constants, broadcast to in-app listeners and start an activity. A type 9 message
 * arms a one-minute timer that calls bleBusinessOld.appRepayBike unless Constants.haveGetPush is
 * already set.
 */
package com.ixtarex.bike.receiver;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.services.core.LatLonPoint;
import com.ixtarex.bike.businessold.BleBusinessOld;
import com.ixtarex.bike.businessold.RidingBusinessOld;
import com.ixtarex.bike.interfaces.IBikeStatus;
import com.ixtarex.bike.interfaces.IBleView;
import com.ixtarex.bike.modelold.BorrowRsp;
import com.ixtarex.bike.modelold.RecordInfo;
import com.ixtarex.bike.modelold.RidingInfo;
import com.ixtarex.bike.module.MainActivity;
import com.ixtarex.bike.module.MsgDetailActivity;
import com.ixtarex.bike.module.ResultActivity;
import com.ixtarex.bike.util.Constants;
import com.ixtarex.bike.util.Converter;
import com.ixtarex.bike.util.DBManagerOld;
import com.ixtarex.bike.util.DateUtils;
import com.ixtarex.bike.util.Logs;
import com.ixtarex.bike.util.ObjUtils;
import com.ixtarex.bike.util.SharedPreferencesUtils;
import com.ixtarex.bike.util.StringUtils;

/**
 * Implements IBikeStatus and IBleView so that it can pass itself as the callback to the business
 * helpers it creates.
 */
public class JPushReceiver extends BroadcastReceiver implements IBikeStatus, IBleView {

	public final String TAG = "JPushReceiver";
	private BleBusinessOld bleBusinessOld;
	private RidingBusinessOld ridingBusinessOld;
	private SharedPreferencesUtils spUtils;
	private Context context;
	private DBManagerOld db;
	/**
	 * Bound to the looper of the thread that creates the receiver; the delayed type 9 check is
	 * posted to it.
	 */
	Handler mHandler = new Handler();

	@Override
	public void onReceive(Context context, Intent intent) {
		// The helpers below read these fields to send broadcasts, start activities and touch the
		// database, so the fields must be set here before dispatch.
		this.context = context;
		spUtils = new SharedPreferencesUtils(context);
		db = new DBManagerOld(context);
		bleBusinessOld=new BleBusinessOld(this,context);
		ridingBusinessOld = new RidingBusinessOld(this, context);
		Bundle bundle = intent.getExtras();
		Logs.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Logs.l(TAG, "[MyReceiver] 接收Registration Id : " + regId);
			SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(context);
			// Only a non-blank id is saved, so an empty id leaves the previously stored one in
			// place.
			if (StringUtils.isNotBlank(regId)) {
				sharedPreferencesUtils.setJPushId(regId);
			}

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Logs.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			parseMsg(bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Logs.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Logs.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Logs.d(TAG, "[MyReceiver] 用户点击打开了通知");

			// 打开自定义的Activity
			Intent i = new Intent(context, MsgDetailActivity.class);
			i.putExtras(bundle);
			// NEW_TASK is needed to start an activity from a receiver context, which is not an
			// Activity. CLEAR_TOP clears any activities above an existing MsgDetailActivity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Logs.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// Reads false when the extra is absent.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Logs.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
		} else {
			Logs.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	private void parseMsg(Bundle bundle) {
		if (null != bundle) {
			String type = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
			// The content type is compared as a string, and types not listed here, such as 5, are
			// ignored.
			if ("1".equals(type)) {// 广告
				String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
				if (StringUtils.isNotBlank(extra)) {
					// Type 1 relays the raw extra JSON to in-app listeners under the key "data"; a
					// blank extra sends nothing.
					Intent intent = new Intent(Constants.ACTION_ACTIVITY);
					intent.putExtra("data", extra);
					context.sendBroadcast(intent);
				}
			} else if ("2".equals(type)) {// 推送借车成功开锁推送
				BorrowRsp borrowRsp = (BorrowRsp) ObjUtils.json2Obj(bundle.getString(JPushInterface.EXTRA_EXTRA),
						BorrowRsp.class);
				RidingInfo ridingInfo = db.getRidingInfo();
				// The stored ride's lend time is compared with getPhoneLsh from the push. On a
				// match, only the unlock bookkeeping runs on the existing record.
				if (null != ridingInfo && ridingInfo.getLendTime().equals(borrowRsp.getPhoneLsh())) {
					// 还没开锁，app端开锁成功后通知后台的推送
					openSucc(borrowRsp);
				} else {
					// 远程开锁
					Logs.d(TAG, "远程开锁");
					DBManagerOld db = new DBManagerOld(context);
					// When there is no match, the old riding row is replaced by one built from the
					// push and the current user's card code, so openSucc finds a record to update.
					db.deleteRidingInfo();
					RidingInfo info = new RidingInfo();
					info.setBikeNum(borrowRsp.getBikeNum());
					info.setCardCode(Constants.userModel.getCardCode());
					info.setLendTime(borrowRsp.getBorrowTime());
					db.saveRidingInfo(info);
					openSucc(borrowRsp);
				}
			} else if ("3".equals(type)) {// 推送还车成功锁车推送
				// Setting haveGetPush makes a pending type 9 timer do nothing when it fires. Types
				// 4 and 8 set the flag as well.
				Constants.haveGetPush = true;
				String json = bundle.getString(JPushInterface.EXTRA_EXTRA);
				Logs.d("wzh_jpush", "json" + json);
				RidingInfo ridingInfo = db.getRidingInfo();
				BorrowRsp borrowRsp = (BorrowRsp) ObjUtils.json2Obj(json, BorrowRsp.class);
				Logs.d("wzh_jpush", "订单号" + (null != ridingInfo ? ridingInfo.getOrderId() : null));
				Logs.d("wzh_jpush", "订单号" + borrowRsp.getOrderId());
				// Type 3 ends the ride only when a local riding record exists. Type 4 ends it
				// whenever the payload parses, whatever the local state.
				if (null != ridingInfo) {
					lockSucc(borrowRsp);
				}
			} else if ("4".equals(type)) {// 推送还车成功锁车推送
				Constants.haveGetPush = true;
				BorrowRsp borrowRsp = (BorrowRsp) ObjUtils.json2Obj(bundle.getString(JPushInterface.EXTRA_EXTRA),
						BorrowRsp.class);
				if (null != borrowRsp) {
					lockSucc(borrowRsp);
				}
			} else if ("8".equals(type)) {// 推送暂停计费
				Constants.haveGetPush = true;
				BorrowRsp borrowRsp = (BorrowRsp) ObjUtils.json2Obj(bundle.getString(JPushInterface.EXTRA_EXTRA),
						BorrowRsp.class);
				if (null != borrowRsp) {
					temPark(borrowRsp);
				}
			} else if ("9".equals(type)) {// 推送一分钟后智能锁未锁上
				Logs.d("wzh_jpush", "type=9");
				BorrowRsp borrowRsp = (BorrowRsp) ObjUtils.json2Obj(bundle.getString(JPushInterface.EXTRA_EXTRA),
						BorrowRsp.class);
				spUtils.setBorrowDate(borrowRsp.getBorrowTime());
				// Runs 60,000 ms later. haveGetPush is not reset here, so a flag set by any
				// earlier push also suppresses the fallback return.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!Constants.haveGetPush) {
							spUtils.setBeaconFlag("1");
							bleBusinessOld.appRepayBike();
						}
					}
				}, 1000 * 60);
			}
		}
	}

	// 打印推送信息
	private String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// The notification id and connection-change extras use their typed getters, and every
		// other key is read as a string. A blank EXTRA_EXTRA is logged and left out of the result.
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
					Logs.i(TAG, "This message has no Extra data");
					continue;
				}

				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	private void processCustomMessage(Context context, Bundle bundle) {

	}

	// 开锁后的一些操作
	private void openSucc(BorrowRsp model) {
		// Marks the ride active and sends ACTION_UNLOCK_SUCC before the database is touched.
		Constants.isBleRiding = true;
		Constants.isShowTipBefore = false;
		Intent intent = new Intent(Constants.ACTION_UNLOCK_SUCC);
		context.sendBroadcast(intent);
		// The record is read before its order id and lend flag change. Only its bike number is
		// used, saved as the red bike number when a record exists.
		RidingInfo ridingInfo = db.getRidingInfo();
		db.updateRidingOrderId(model.getOrderId());
		Logs.i(TAG, "借车成功" + model.getOrderId());
		db.updateRidingInfoLendFlag("0");
		if (ridingInfo != null)
			spUtils.setRedBikeNum(ridingInfo.getBikeNum());
		spUtils.setIsRedBike(model.getRedBike());
		spUtils.setRedRule(model.getNode());
		spUtils.setLendFlag(true);
		Intent it = new Intent(context, MainActivity.class);
		// NEW_TASK is needed because the receiver context is not an Activity.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}

	// 暂停计费
	private void temPark(BorrowRsp model) {
		// The pause flag is set before the serialized model is broadcast, so listeners see the new
		// state.
		Constants.isTemPark = true;
		Intent result = new Intent(Constants.ACTION_TEM_PARK);
		result.putExtra("data", ObjUtils.Obj2Json(model));
		context.sendBroadcast(result);
		Intent it = new Intent(context, MainActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}

	/// 锁车后修改本地状态，更新缓存，向服务器报告锁车时的位置
	private void lockSucc(BorrowRsp lockModel) {
		// When MainActivity is on top, the result is broadcast for it to handle; otherwise
		// ResultActivity is started with the same JSON. In both cases the record is then marked
		// returned and locked ("1").
		if (activityIsTop()) {// 此时界面可见
			Intent result = new Intent(Constants.ACTION_RETURN_SUCC);
			result.putExtra("data", ObjUtils.Obj2Json(lockModel));
			context.sendBroadcast(result);
		} else {// 界面不可见，直接跳转到结算页面
			Logs.d("wzhJPushReceiver", "锁车成功,跳转到结束行程界面");
			Intent intent = new Intent(context, ResultActivity.class);
			intent.putExtra("data", ObjUtils.Obj2Json(lockModel));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		db.updateReturnTime(DateUtils.getNowDate());
		db.updateLockStatus("1");
		// Uses the last location held by MainActivity, converted with Converter.toWGS84Point. When
		// it is null, no return position is saved on this call.
		if (MainActivity.myLocation != null) {
			String lonStr = "" + MainActivity.myLocation.getLongitude();
			String latStr = "" + MainActivity.myLocation.getLatitude();

			// Strings built from doubles are never blank, so the conversion always runs in this
			// branch.
			if (StringUtils.isNotBlank(latStr) && StringUtils.isNotBlank(lonStr)) {
				LatLonPoint p = Converter.toWGS84Point(Double.parseDouble(latStr), Double.parseDouble(lonStr));
				lonStr = p.getLongitude() + "";
				latStr = p.getLatitude() + "";
			}
			// Characters are truncated, not rounded: longitude keeps 10 and latitude keeps 9. For
			// example, 116.39748123 becomes 116.397481 and 39.9087231 becomes 39.908723.
			if (StringUtils.isNotBlank(lonStr) && lonStr.length() > 10) {
				lonStr = lonStr.substring(0, 10);
			}
			if (StringUtils.isNotBlank(latStr) && latStr.length() > 9) {
				latStr = latStr.substring(0, 9);
			}
			spUtils.setReturnLatLon(latStr, lonStr);
		}
		// The upload is keyed by the lend time carried in the push payload, not by the stored
		// record.
		ridingBusinessOld.uploadRidingInfo(lockModel.getLendTime());
	}

	private boolean activityIsTop() {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the most recent task is examined, and its top activity is compared by the full
		// class name of MainActivity.
		List<RunningTaskInfo> list = manager.getRunningTasks(1);
		for (RunningTaskInfo rti : list) {
			String lastClass = rti.topActivity.getClassName();
			if (lastClass.equals("com.ixtarex.bike.module.MainActivity"))
				return true;
		}
		return false;
	}

	@Override
	public void dismissLoading() {

	}

	@Override
	public void loadLastRecordMsg(RecordInfo record) {

	}

	@Override
	public void onBikeStatusChanged(String status) {

	}

	@Override
	public void lendSucc(BorrowRsp model) {

	}

	@Override
	public void returnFail(String msg) {

	}

	@Override
	public void returnSucc(BorrowRsp model) {

	}
}
