/*
 * Reads and writes app settings in one private SharedPreferences file, whose handle is held
 * statically and shared by every instance. Each setter opens an editor, writes one key or a
 * related pair, and commits synchronously. Getters return the stored value or a default, which is
 * mostly an empty string. Coordinates are kept as strings, and the lend and return flags are
 * linked so that starting a lend clears the return state.
 */
package com.ixtarex.bike.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.amap.api.maps2d.model.LatLng;

/**
 * Description : 属性文件管理
 * 
 */
public class SharedPreferencesUtils {

    private final String SP_NAME = "sys_bike"; // 文件名
    /** 用户名 key */
    private final String KEY_LAST_ACCOUNT = "last_account";
    /** 经纬度 key */
    private final String KEY_LAST_LON = "last_longitude";
    private final String KEY_LAST_LAT = "last_latitude";
    /** 极光ID */
    private final String JPUSH_ID = "JPUSH_ID";
    /** 是否第一次启动 */
    private final String KEY_IS_OPENED = "is_opened_before";
    /** 是否显示过蓝牙提醒 */
    private final String KEY_IS_BLE_TIP = "is_ble_tip";
    /** 保存当前城市代码 */
    private final String CITY_CODE = "city_code";
    /** 请求还车时点击开锁保存还车经纬度 */
    private final String RETURN_LAT = "RETURN_LAT";
    private final String RETURN_LON = "RETURN_LON";
    /** 保存最后借车的经纬度 */
    private final String LEND_LAT = "LEND_LAT";
    private final String LEND_LON = "LEND_LON";
    /** 锁车类型 */
    private final String LOCK_TYPE = "LOCK_TYPE";
    /** 是否是红包车 */
    private final String IS_RED_BIKE = "IS_RED_BIKE";
    /** 红包车规则 */
    private final String RED_RULE = "RED_RULE";
    /** 红包车数量 */
    private final String RED_BIKE_NUM = "RED_BIKE_NUM";
    /** 是否借车中 */
    private final String LEND_FLAG = "LEND_FLAG";
    /** 是否还车中 */
    private final String RETURN_FLAG = "RETURN_FLAG";
    /** 最后一次显示banner的日期(yyyyMMdd) */
    private final String BANNER = "IS_SHOW_BANNER";
    /** 是否显示过信标车信息 */
    private final String BEACON_INFO = "BEACON_INFO";
    /** 最后一次显示信标车信息的车辆编号信息 */
    private final String BEACON_INFO_BIKE = "BEACON_INFO_BIKE";
    /** 是不是信标车 */
    private final String BEACON_FLAG = "BEACON_FLAG";
    private final String BORROW_DATE = "BORROW_DATE";

    /**
     * Set by the first constructor call and reused afterwards, so the first caller's context
     * determines the handle; every method needs at least one instance to have been constructed.
     */
    private static SharedPreferences sp;

    public SharedPreferencesUtils(Context context) {
        if (sp == null) {
            // MODE_PRIVATE limits the file to this app.
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);// 得到属性文件
        }
    }

    /** 以key-value的方式存储值 */
    public void putString(String key, String value) {
        Editor editor = sp.edit(); // 获得属编辑者
        editor.putString(key, value);
        // commit writes to disk before returning; its boolean result is ignored, so a failed write
        // goes unnoticed.
        editor.commit(); // 提交属性
    }

    /** 根据key获取存储的值 */
    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    /** 存储最后一次登录时的账号 */
    public void saveLastAccount(String value) {
        Editor editor = sp.edit(); // 获得属编辑者
        editor.putString(KEY_LAST_ACCOUNT, value);
        editor.commit(); // 提交属性
    }

    /** 获取最后一次登录时的账号 */
    public String getLastAccount() {
        // Returns an empty string when no account has been saved.
        return sp.getString(KEY_LAST_ACCOUNT, "");
    }

    /** 保存最后一次的位置 */
    public void saveLastLocPosition(LatLng latLng) {
        Editor editor = sp.edit(); // 获得属编辑者
        // Doubles become strings by concatenation, so 116.397 is stored as "116.397" and parsed
        // back by getLastLocPosition.
        editor.putString(KEY_LAST_LON, "" + latLng.longitude);
        editor.putString(KEY_LAST_LAT, "" + latLng.latitude);
        editor.commit(); // 提交属性
    }

    /** 取得最后一次保存的位置 */
    public LatLng getLastLocPosition() {
        String longitude = sp.getString(KEY_LAST_LON, "");
        String latitude = sp.getString(KEY_LAST_LAT, "");

        // If either half is missing or blank, no position is returned, even when the other half is
        // present.
        if (StringUtils.isBlank(longitude) || StringUtils.isBlank(latitude)) {
            return null;
        } else {
            try {
                // LatLng takes latitude first, the reverse of the order in which the values were
                // saved.
                return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /** 设置是否启动了 */
    public void setOpened(boolean opened) {
        Editor editor = sp.edit();
        editor.putBoolean(KEY_IS_OPENED, opened);
        editor.commit();
    }

    /** 是否启动了 */
    public boolean isOpened() {
        return sp.getBoolean(KEY_IS_OPENED, false);
    }

    /** 保存是否提示过蓝牙提醒 */
    public void setBleTip(boolean tip) {
        Editor editor = sp.edit();
        editor.putBoolean(KEY_IS_BLE_TIP, tip);
        editor.commit();
    }

    /** 是否已经提示过蓝牙提醒 */
    public boolean isBleTip() {
        // The default is true, so before setBleTip is ever called the tip counts as already shown.
        return sp.getBoolean(KEY_IS_BLE_TIP, true);
    }

    /** 保存当前城市代码 */
    public void setCityCode(String code) {
        Editor editor = sp.edit();
        editor.putString(CITY_CODE, code);
        editor.commit();
    }

    /** 获取当前城市代码 */
    public String getCityCode() {
        return sp.getString(CITY_CODE, "");
    }

    // ---------------------------- 请求还车时点击开锁同时保存经纬度 start
    /** 保存还车时点击开锁时的经纬度 */
    public void setReturnLatLon(String lat, String lon) {
        // Both halves go into one commit, so the pair is written together.
        Editor editor = sp.edit();
        editor.putString(RETURN_LAT, lat);
        editor.putString(RETURN_LON, lon);
        editor.commit();
    }

    public String getReturnLat() {
        return sp.getString(RETURN_LAT, "");
    }

    public String getReturnLon() {
        return sp.getString(RETURN_LON, "");
    }

    // ---------------------------- 请求还车时点击开锁同时保存经纬度 end

    // ---------------------------- 关锁记录借车时点击开锁同时保存经纬度 start
    /** 保存关锁记录借车时点击开锁时的经纬度 */
    public void setLendLatLon(String lat, String lon) {
        Editor editor = sp.edit();
        editor.putString(LEND_LAT, lat);
        editor.putString(LEND_LON, lon);
        editor.commit();
    }

    public String getLendLat() {
        return sp.getString(LEND_LAT, "");
    }

    public String getLendLon() {
        return sp.getString(LEND_LON, "");
    }
    // ---------------------------- 关锁记录借车时点击开锁同时保存经纬度 end

    // ---------------------------- 保存极光Id start
    /** 保存最近一次启动极光Id */
    public void setJPushId(String jpushId) {
        Editor editor = sp.edit();
        editor.putString(JPUSH_ID, jpushId);
        editor.commit();
    }

    /** 获取最近一次启动极光Id */
    public String getJPushId() {
        return sp.getString(JPUSH_ID, "");
    }

    // ---------------------------- 保存极光Id end

    // ---------------------------- 保存是否是红包车 start
    /** 设置是否是红包车 */
    public void setIsRedBike(int isRedBike) {
        Editor editor = sp.edit();
        editor.putInt(IS_RED_BIKE, isRedBike);
        editor.commit();
    }

    /** 取得是否是红包车 */
    public int isRedBike() {
        // Stored as an int, with 0 returned when never set.
        return sp.getInt(IS_RED_BIKE, 0);
    }

    /** 设置红包车规则 */
    public void setRedRule(String redRule) {
        Editor editor = sp.edit();
        editor.putString(RED_RULE, redRule);
        editor.commit();
    }

    /** 取得得红包车规则 */
    public String getRedRule() {
        return sp.getString(RED_RULE, "");
    }

    /** 设置红包车数量 */
    public void setRedBikeNum(String redBikeNum) {
        Editor editor = sp.edit();
        editor.putString(RED_BIKE_NUM, redBikeNum);
        editor.commit();
    }

    /** 取得得红包车数量 */
    public String getRedBikeNum() {
        return sp.getString(RED_BIKE_NUM, "");
    }

    // ---------------------------- 保存是否是红包车 end

    // ---------------------------- 保存banner显示日期 start
    /** 设置banner显示时间 */
    public void setBannerShowDate(String date) {
        Editor editor = sp.edit();
        editor.putString(BANNER, date);
        editor.commit();
    }

    /** 取得banner显示时间 */
    public String getBannerShowDate() {
        return sp.getString(BANNER, "");
    }

    // ---------------------------- 保存banner显示日期 end

    // ---------------------------- 保存锁车类型 start
    /** 设置 锁车类型 */
    public void setLockType(String lockType) {
        Editor editor = sp.edit();
        editor.putString(LOCK_TYPE, lockType);
        editor.commit();
    }

    /** 取得 锁车类型 */
    public String getLockType() {
        return sp.getString(LOCK_TYPE, "");
    }

    // ---------------------------- 保存锁车类型 end

    /** 是否借车中 */
    public void setLendFlag(boolean flag) {
        Editor editor = sp.edit();
        editor.putBoolean(LEND_FLAG, flag);
        // setLendFlag(true) also writes RETURN_FLAG=false in the same commit, while
        // setLendFlag(false) leaves the return flag as it was.
        if (flag) {// 如果是借车中，把还车状态设为否
            editor.putBoolean(RETURN_FLAG, false);
        }
        editor.commit();
    }

    public boolean getLendFlag() {
        return sp.getBoolean(LEND_FLAG, false);
    }

    /** 是否还车中 */
    public void setReturnFlag(boolean flag) {
        Editor editor = sp.edit();
        // Unlike setLendFlag, this changes only its own flag and never touches LEND_FLAG.
        editor.putBoolean(RETURN_FLAG, flag);
        editor.commit();
    }

    public boolean getReturnFlag() {
        return sp.getBoolean(RETURN_FLAG, false);
    }

    // ---------------------------- 保存信标车信息是否显示过 start

    /** 保存当前借的车和是否显示信标车信息 */
    public void setBeaconInfo(String beaconBikeNum, String isShowBeaconInfo) {
        Editor editor = sp.edit();
        // The bike number and the shown marker are committed together, so getBeaconInfoNum tells
        // which bike the marker belongs to.
        editor.putString(BEACON_INFO_BIKE, beaconBikeNum);
        editor.putString(BEACON_INFO, isShowBeaconInfo);
        editor.commit();
    }

    /** 是否显示过信标车信息 */
    public String getBeaconInfo() {
        return sp.getString(BEACON_INFO, "");
    }

    /** 最后一次显示信标车信息的车辆编号信息 */
    public String getBeaconInfoNum() {
        return sp.getString(BEACON_INFO_BIKE, "");
    }

    // ---------------------------- 保存信标车信息是否显示过 end

    // ---------------------------- 保存信标开关状态 start
    /** 保存信标开关状态 */
    public void setBeaconFlag(String beaconFlag) {
        Editor editor = sp.edit();
        editor.putString(BEACON_FLAG, beaconFlag);
        editor.commit();
    }

    /** 获取信标开关状态 */
    public String getBeaconFlag() {
        // The default is "0", not an empty string like most getters here.
        return sp.getString(BEACON_FLAG, "0");
    }

    // ---------------------------- 保存信标开关状态 end

    // ---------------------------- 借车日期 start
    /** 保存借车日期 */
    public void setBorrowDate(String borrowDate) {
        Editor editor = sp.edit();
        editor.putString(BORROW_DATE, borrowDate);
        editor.commit();
    }

    /** 获取借车日期 */
    public String getBorrowDate() {
        // The default is "0" when no borrow date was saved.
        return sp.getString(BORROW_DATE, "0");
    }
    // ---------------------------- 借车日期 end
}
