/*
 * Starts the app: fills the shared station list, loads a stored user and asks the server for app
 * configuration. It opens MainActivity through querySucc, which both the IAppView callback and the
 * Timing listener call, so whichever comes first wins. onResume starts BleService to upload data
 * when the stored ride is flagged. onCreate also logs the app's signature and public key.
 */
package com.ixtarex.bike.module;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;

import com.ixtarex.bike.R;
import com.ixtarex.bike.businessold.AppBusinessOld;
import com.ixtarex.bike.interfaces.IAppView;
import com.ixtarex.bike.modelold.RidingInfo;
import com.ixtarex.bike.modelold.UserModel;
import com.ixtarex.bike.new_function_for_wuyishan.StationInfoItem;
import com.ixtarex.bike.service.BleService;
import com.ixtarex.bike.util.Constants;
import com.ixtarex.bike.util.DBManagerOld;
import com.ixtarex.bike.util.Logs;
import com.ixtarex.bike.util.Timing;
import com.ixtarex.bike.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivity implements IAppView {
	/**
	 * Fallback timer; its time-up calls querySucc, which also stops it.
	 */
	private Timing timing;
	private DBManagerOld db;
	private ArrayList<StationInfoItem> stationList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		AppBusinessOld appBusinessOld = new AppBusinessOld(this, this);
		db = new DBManagerOld(this);
		addStationInfoItem();
		timing = new Timing(this, new Timing.OnTimingListener() {
			@Override
			public void onTimeUp() {
				querySucc();
			}
		});
		// The configuration query and the timer run side by side, so the screen waits for the
		// query no longer than the timer.
		appBusinessOld.queryAppData();// 调用服务器获取配置信息
		timing.startTiming(3000);
		// The return value is ignored. A stored user only makes Constants.userModel non-null,
		// which onResume and PersonalActivity then read.
		autoLogin();

		// Both lines write the signing information to the log under the tag "123".
		Logs.l("123", Utils.getSignature(this, "com.ixtarex.bike"));
		Logs.l("123", getSignInfo(this));
	}


	/**
	 * 使用固定的站点坐标
	 */
	private void addStationInfoItem() {
		// Twenty-four fixed latitude and longitude pairs, kept as strings in the order they are
		// added below.
		StationInfoItem info1 = new StationInfoItem("27.638611", "117.983889");
		StationInfoItem info2 = new StationInfoItem("27.648611", "117.978889");
		StationInfoItem info3 = new StationInfoItem("27.643333", "117.973889");
		StationInfoItem info4 = new StationInfoItem("27.645278", "117.973611");
		StationInfoItem info5 = new StationInfoItem("27.647778", "117.974444");
		StationInfoItem info6 = new StationInfoItem("27.650556", "117.975833");
		StationInfoItem info7 = new StationInfoItem("27.651667", "117.976111");
		StationInfoItem info8 = new StationInfoItem("27.654444", "117.978056");
		StationInfoItem info9 = new StationInfoItem("27.655833", "117.978611");
		StationInfoItem info10 = new StationInfoItem("27.657500", "117.979722");
		StationInfoItem info11 = new StationInfoItem("27.644444", "117.983611");
		StationInfoItem info12 = new StationInfoItem("27.653611", "117.977222");
		StationInfoItem info13 = new StationInfoItem("27.659444", "117.979722");
		StationInfoItem info14 = new StationInfoItem("27.658611", "117.979444");
		StationInfoItem info15 = new StationInfoItem("27.662778", "117.980000");
		StationInfoItem info16 = new StationInfoItem("27.665278", "117.981389");
		StationInfoItem info17 = new StationInfoItem("27.666944", "117.981667");
		StationInfoItem info18 = new StationInfoItem("27.671389", "117.982778");
		StationInfoItem info19 = new StationInfoItem("27.67551111", "117.98286944");
		StationInfoItem info20 = new StationInfoItem("27.642778", "117.972778");
		StationInfoItem info21 = new StationInfoItem("27.652222", "117.980833");
		StationInfoItem info22 = new StationInfoItem("27.653056", "117.980278");
		StationInfoItem info23 = new StationInfoItem("27.664722", "117.986944");
		StationInfoItem info24 = new StationInfoItem("27.651944", "117.972778");
		// stationList is new on every create, so the size check only guards against a second fill
		// within one instance.
		if (stationList == null) {
			stationList = new ArrayList<>();
		}
		if (stationList.size() == 0) {
			stationList.add(info1);
			stationList.add(info2);
			stationList.add(info3);
			stationList.add(info4);
			stationList.add(info5);
			stationList.add(info6);
			stationList.add(info7);
			stationList.add(info8);
			stationList.add(info9);
			stationList.add(info10);
			stationList.add(info11);
			stationList.add(info12);
			stationList.add(info13);
			stationList.add(info14);
			stationList.add(info15);
			stationList.add(info16);
			stationList.add(info17);
			stationList.add(info18);
			stationList.add(info19);
			stationList.add(info20);
			stationList.add(info21);
			stationList.add(info22);
			stationList.add(info23);
			stationList.add(info24);
		}
		if (stationList != null) {
			// Publishes the list through the static Constants field, replacing whatever was there.
			Constants.mStationInfoList = stationList;
		}
	}

	public static String getSignInfo(Context context) {

		try {
			/**
			 * 带上这个GET_SIGNATURES标志，能够获得应用的签名信息
			 */
			final int flags = PackageManager.GET_SIGNATURES;
			PackageInfo packageInfo = null;

			// Looks up this app's own package by its fixed name. A missing package throws and ends
			// in the catch, which returns "".
			packageInfo = context.getPackageManager().getPackageInfo("com.ixtarex.bike", flags);

			final Signature[] signatures = packageInfo.signatures;
			// Only the first signature is used; an empty array throws and is caught the same way.
			final byte[] cert = signatures[0].toByteArray();

			return parseSignature(cert);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 解析签名证书，返回其公钥字符串
	 *
	 * @param signature
	 * @return
	 */
	public static String parseSignature(byte[] signature) {
		try {
			// Decodes the certificate bytes as X.509 and returns the public key's toString form,
			// not an encoded key.
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
			InputStream input = new ByteArrayInputStream(signature);
			X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(input);
			return cert.getPublicKey().toString();
		} catch (CertificateException e) {
			// Only CertificateException is caught here; it yields "".
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 账号信息是否存在数据库
	 */
	public boolean autoLogin() {
		// Whatever user the database holds becomes the session user, with no network call.
		UserModel user = db.getUserInfo();
		if (user != null) {
			Constants.userModel = user;
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Constants.userModel != null) {
			RidingInfo ridingInfo = db.getRidingInfo();
			// Data upload starts only with a logged-in user and a stored ride whose extends2 or
			// extends3 is "1". Both checks run on every resume, so returning to this screen can
			// start the service again.
			if (ridingInfo != null && ("1".equals(ridingInfo.getExtends2()) || "1".equals(ridingInfo.getExtends3()))) {
				Intent intent = new Intent(this, BleService.class);
				intent.putExtra("type", Constants.BLE_TYPE_UPLOAD_DATA);
				startService(intent);
			}
		}
	}

	@Override
	public void dismissLoading() {

	}

	@Override
	public void querySucc() {
		// Stops the timer so a query success and a time-up cannot both open the main screen; the
		// timer path stops itself as well, and an answer after the time-up finds the splash finishing.
		if (isFinishing()) return;
		timing.stopTiming();
		// finish removes the splash, so it is not left behind MainActivity.
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

}
