/*
 * Holds process-wide session state as mutable static fields, along with broadcast action names,
 * intent "type" values and a cached request header. getHeader rebuilds the header whenever
 * userModel or userInfo refers to a different object from the one it was built with, so assigning
 * a new user is enough to refresh it. Changing fields inside the same user object goes unseen
 * until clearHeader is called. getCode derives the short city code from cityCode.
 */
package com.ixtarex.bike.util;

import com.ixtarex.bike.model.BikeMessage;
import com.ixtarex.bike.model.UserInfo;
import com.ixtarex.bike.modelold.AppData;
import com.ixtarex.bike.modelold.UserModel;
import com.ixtarex.bike.new_function_for_wuyishan.StationInfoItem;

import java.util.ArrayList;

/**
 * Description : 全局常量与会话状态
 */
public class Constants {

    /** 当前用户（旧接口），null 为游客 */
    public static UserModel userModel;
    /** 当前用户（新接口） */
    public static UserInfo userInfo;
    /** 高德城市代码，如 "0591" */
    public static String cityCode;
    public static AppData.AppItem appInfo;
    public static ArrayList<AppData.BannerItem> bannerItems;
    public static ArrayList<StationInfoItem> mStationInfoList;
    public static String BANNER_HTML;

    /** 服务器参数（单位：分） */
    public static int DEPOSIT_VALUE;
    public static int BALANCE_LIMIT_VALUE;
    public static int BORROW_MIN_VALUE;
    public static int BALANCE_MIN_VALUE;

    /** 临时停车（急停）中 */
    public static boolean isTemPark;
    public static boolean isBleRiding;
    public static boolean isGoRiding;
    public static boolean isShowTipBefore;
    public static boolean haveGetPush;

    /** 定位间隔（毫秒） */
    public static final long locationInterval = 2000L;

    /**
     * Broadcast action names; all share the com.ixtarex.bike. prefix and must match between sender
     * and receiver.
     */
    public static final String ACTION_ACTIVITY = "com.ixtarex.bike.ACTION_ACTIVITY";
    public static final String ACTION_IS_LOCKED = "com.ixtarex.bike.ACTION_IS_LOCKED";
    public static final String ACTION_LEND_BIKE_FAIL = "com.ixtarex.bike.ACTION_LEND_BIKE_FAIL";
    public static final String ACTION_LEND_BIKE_SUCC = "com.ixtarex.bike.ACTION_LEND_BIKE_SUCC";
    public static final String ACTION_LOCK = "com.ixtarex.bike.ACTION_LOCK";
    public static final String ACTION_RETURN_BIKE_SUCC = "com.ixtarex.bike.ACTION_RETURN_BIKE_SUCC";
    public static final String ACTION_RETURN_SUCC = "com.ixtarex.bike.ACTION_RETURN_SUCC";
    public static final String ACTION_SCAN_TIMEOUT_CONN = "com.ixtarex.bike.ACTION_SCAN_TIMEOUT_CONN";
    public static final String ACTION_SEND_RIDING_MESSAGE = "com.ixtarex.bike.ACTION_SEND_RIDING_MESSAGE";
    public static final String ACTION_STOP_RIDING = "com.ixtarex.bike.ACTION_STOP_RIDING";
    public static final String ACTION_TEM_PARK = "com.ixtarex.bike.ACTION_TEM_PARK";
    public static final String ACTION_UNLOCK_FAIL = "com.ixtarex.bike.ACTION_UNLOCK_FAIL";
    public static final String ACTION_UNLOCK_SUCC = "com.ixtarex.bike.ACTION_UNLOCK_SUCC";
    public static final String ACTION_UNLOCK_TIMEOUT_CONN = "com.ixtarex.bike.ACTION_UNLOCK_TIMEOUT_CONN";

    /** BleService 的 "type" 参数 */
    public static final int BLE_TYPE_OPEN = 1;
    public static final int BLE_TYPE_CONN = 2;
    public static final int BLE_TYPE_STATUS = 3;
    public static final int BLE_TYPE_UPLOAD_DATA = 4;

    /** 充值页的 "type" 参数 */
    public static final String INTENT_TYPE_RECHARGE = "1";
    public static final String INTENT_TYPE_RECHARGE_DEPOSIT = "2";
    public static final String INTENT_TYPE_RECHARGE_DEPOSIT_AUTH = "3";
    public static final String INTENT_TYPE_RECHARGE_PACKAGE = "4";

    /**
     * The cached header and the two user objects it was built from, which getHeader compares by
     * reference.
     */
    private static BikeMessage.Header header;
    private static UserModel headerUserModel;
    private static UserInfo headerUserInfo;

    /** 请求报文头，用户变化后重建 */
    public static BikeMessage.Header getHeader() {
        // Comparison is by identity: a new UserModel with equal contents still triggers a rebuild,
        // while setters called on the current one do not.
        if (header == null || headerUserModel != userModel || headerUserInfo != userInfo) {
            BikeMessage.Header h = new BikeMessage.Header();
            // A null user or a null field becomes an empty string, so the header never carries
            // null values.
            h.setTelno(userModel != null && userModel.getTelno() != null ? userModel.getTelno() : "");
            h.setCardCode(userModel != null && userModel.getCardCode() != null ? userModel.getCardCode() : "");
            h.setPhoneNum(userInfo != null && userInfo.getPhoneNum() != null ? userInfo.getPhoneNum() : "");
            headerUserModel = userModel;
            headerUserInfo = userInfo;
            header = h;
        }
        return header;
    }

    /** 用户变化后清除缓存的报文头 */
    public static void clearHeader() {
        // The remembered users are left as they are, but a null header alone forces the next
        // getHeader call to rebuild.
        header = null;
    }

    /** 三位城市代码（去掉首位 0），无定位时为 null */
    public static String getCode() {
        // A four-character code loses its first character; for example "0591" gives "591". Any
        // other length, and null, is returned unchanged.
        if (cityCode != null && cityCode.length() == 4) {
            return cityCode.substring(1);
        }
        return cityCode;
    }
}
