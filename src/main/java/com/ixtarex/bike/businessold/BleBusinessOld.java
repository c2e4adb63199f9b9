/*
 * Reports a bike's lend and return to the server from the ride stored in DBManagerOld, uploads the
 * ride's track and statistics, and retries failed reports. lendBike (10017) saves battery, lockId
 * and boothType in fields so that later retries and returnBike can reuse them. returnBike (10018)
 * and appRepayBike (10026) send the return. Each request prefers coordinates saved in
 * SharedPreferencesUtils and otherwise falls back to MainActivity.myLocation. A successful booth
 * return triggers uploadRidingInfo (10015), and failed lend and return posts are retried after 20
 * seconds.
 */
package com.ixtarex.bike.businessold;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.amap.api.services.core.LatLonPoint;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ixtarex.bike.business.BaseBusiness;
import com.ixtarex.bike.interfaces.IBleView;
import com.ixtarex.bike.interfaces.IView;
import com.ixtarex.bike.modelold.BeaconInfo;
import com.ixtarex.bike.modelold.BorrowRsp;
import com.ixtarex.bike.modelold.RepayReq;
import com.ixtarex.bike.modelold.ReturnReq;
import com.ixtarex.bike.modelold.RidingInfo;
import com.ixtarex.bike.modelold.RidingPoint;
import com.ixtarex.bike.modelold.RidingPoints;
import com.ixtarex.bike.module.MainActivity;
import com.ixtarex.bike.util.Constants;
import com.ixtarex.bike.util.Converter;
import com.ixtarex.bike.util.DBManagerOld;
import com.ixtarex.bike.util.DateUtils;
import com.ixtarex.bike.util.Logs;
import com.ixtarex.bike.util.ObjUtils;
import com.ixtarex.bike.util.SharedPreferencesUtils;
import com.ixtarex.bike.util.StringUtils;

import java.util.ArrayList;

public class BleBusinessOld extends BaseBusiness {
    private String TAG = BleBusinessOld.class.getSimpleName();
    private SharedPreferencesUtils spUtils;
    private DBManagerOld db;
    private IBleView iBleView;
    /**
     * Created with the no-argument constructor, so the delayed retries run on the looper of the
     * thread that built this object.
     */
    private Handler handler = new Handler();
    /**
     * battery, lockId and boothType are set only by a lendBike call that finds a stored ride.
     * returnBike sends whatever they hold, so they are null until that happens.
     */
    private String battery;
    private String lockId;
    private String boothType;

    public BleBusinessOld(IView view, Context context) {
        super(view, context);
        spUtils = new SharedPreferencesUtils(context);
        db = new DBManagerOld(context);
        iBleView = (IBleView) view;
    }

    public void lendBike(String battery, String lockId, String boothType) {
        RidingInfo ridingInfo = db.getRidingInfo();
        // With no stored ride nothing is sent, and the three fields keep their old values.
        if (ridingInfo != null) {
            Logs.uploadLog(Constants.userModel.getCardCode() + ", "
                    + ridingInfo.getMac() + ", 上送借车记录");
            this.battery = battery;
            this.lockId = lockId;
            this.boothType = boothType;
            JsonObject json = new JsonObject();
            json.addProperty("bikeNum", ridingInfo.getBikeNum());
            json.addProperty("phoneNum", new SharedPreferencesUtils(context).getLastAccount());
            // Saved lend coordinates are used only when both are non-blank. Otherwise the live
            // location is used, and with no location the request carries no coordinates.
            if (StringUtils.isNotBlank(spUtils.getLendLat())
                    && StringUtils.isNotBlank(spUtils.getLendLon())) {
                json.addProperty("longitude", spUtils.getLendLon());
                json.addProperty("latitude", spUtils.getLendLat());
            } else {
                if (MainActivity.myLocation != null) {
                    String longitude = "" + MainActivity.myLocation.getLongitude();
                    String latitude = "" + MainActivity.myLocation.getLatitude();
                    if (StringUtils.isNotBlank(latitude) && StringUtils.isNotBlank(longitude)) {
                        // The live location goes through Converter.toWGS84Point before it is sent;
                        // saved lend coordinates are sent exactly as stored.
                        LatLonPoint llPoint = Converter.toWGS84Point(Double.parseDouble(latitude)
                                , Double.parseDouble(longitude));
                        longitude = "" + llPoint.getLongitude();
                        latitude = "" + llPoint.getLatitude();
                    }
                    // Coordinates are cut to 10 characters of longitude and 9 of latitude, e.g.
                    // "116.3974128" becomes "116.397412" and "39.90923456" becomes "39.909234". A
                    // value that is already within that length is not added at all.
                    if (StringUtils.isNotBlank(longitude) && longitude.length() > 10) {
                        longitude = longitude.substring(0, 10);
                        json.addProperty("longitude", longitude);
                    }
                    if (StringUtils.isNotBlank(latitude) && latitude.length() > 9) {
                        latitude = latitude.substring(0, 9);
                        json.addProperty("latitude", latitude);
                    }
                }
            }

            json.addProperty("battery", battery);
            json.addProperty("lockId", lockId);
            json.addProperty("boothType", boothType);
            // phoneTime is the lend time recorded on the device rather than the time of this post,
            // so a retry still reports the original moment.
            json.addProperty("phoneTime", ridingInfo.getLendTime());

            post("https://203.0.113.10:8081/BikeAppService/app/bike/boothLendBike", json, 10017);
        }
    }

    public void returnBike() {
        RidingInfo ridingInfo = db.getRidingInfo();
        if (ridingInfo == null)
            return;
        Logs.uploadLog(Constants.userModel.getCardCode() + ", "
                + ridingInfo.getMac() + ", 上送还车记录");
        ReturnReq returnReq = new ReturnReq();
        returnReq.setBikeNum(ridingInfo.getBikeNum());
        returnReq.setPhoneNum(spUtils.getLastAccount());
        returnReq.setBattery(battery);
        returnReq.setLockId(lockId);
        returnReq.setBoothType(boothType);
        returnReq.setPhoneTime(ridingInfo.getReturnTime());
        returnReq.setOrderId(ridingInfo.getOrderId());
        returnReq.setIsFree(spUtils.getBeaconFlag());
        // Beacon data is attached only when the stored beacon record belongs to the same bike
        // number. The TypeToken lets the stored JSON parse into a typed list.
        if (spUtils.getBeaconInfoNum().equals(ridingInfo.getBikeNum()))
            returnReq.setBeacon((ArrayList<BeaconInfo>) ObjUtils.json2Obj(spUtils.getBeaconInfo()
                    , new TypeToken<ArrayList<BeaconInfo>>(){}.getType()));
        // Follows the same coordinate choice and truncation as lendBike, but uses the saved return
        // coordinates.
        if (StringUtils.isNotBlank(spUtils.getReturnLat())
                && StringUtils.isNotBlank(spUtils.getReturnLon())) {
            returnReq.setLongitude(spUtils.getReturnLon());
            returnReq.setLatitude(spUtils.getReturnLat());
        } else {
            if (MainActivity.myLocation != null) {
                String longitude = "" + MainActivity.myLocation.getLongitude();
                String latitude = "" + MainActivity.myLocation.getLatitude();
                if (StringUtils.isNotBlank(latitude) && StringUtils.isNotBlank(longitude)) {
                    LatLonPoint llPoint = Converter.toWGS84Point(Double.parseDouble(latitude)
                            , Double.parseDouble(longitude));
                    longitude = "" + llPoint.getLongitude();
                    latitude = "" + llPoint.getLatitude();
                }
                if (StringUtils.isNotBlank(longitude) && longitude.length() > 10) {
                    longitude = longitude.substring(0, 10);
                    returnReq.setLongitude(longitude);
                }
                if (StringUtils.isNotBlank(latitude) && latitude.length() > 9) {
                    latitude = latitude.substring(0, 9);
                    returnReq.setLatitude(latitude);
                }
            }
        }

        post("https://203.0.113.10:8081/BikeAppService/app/bike/boothRepayBike", returnReq, 10018);
    }

    /** app还车 */
    public void appRepayBike() {
        RidingInfo ridingInfo = db.getRidingInfo();
        if (ridingInfo == null)
            return;
        Logs.uploadLog(Constants.userModel.getCardCode() + ", "
                + ridingInfo.getMac() + ", 上送还车记录");
        RepayReq repayReq = new RepayReq();
        repayReq.setBikeNum(ridingInfo.getBikeNum());
        repayReq.setPhoneNum(spUtils.getLastAccount());
        // repayDate is the device's recorded return time, while borrowDate comes from preferences
        // rather than from the stored ride.
        repayReq.setRepayDate(ridingInfo.getReturnTime());
        repayReq.setBorrowDate(spUtils.getBorrowDate());
        repayReq.setIsFree(spUtils.getBeaconFlag());

        // The location is sent as a single "longitude,latitude" string.
        if (StringUtils.isNotBlank(spUtils.getReturnLat())
                && StringUtils.isNotBlank(spUtils.getReturnLon())) {
            repayReq.setCoordinate(spUtils.getReturnLon()
                    + "," + spUtils.getReturnLat());
        } else {
            if (MainActivity.myLocation != null) {
                String longitude = "" + MainActivity.myLocation.getLongitude();
                String latitude = "" + MainActivity.myLocation.getLatitude();
                if (StringUtils.isNotBlank(latitude) && StringUtils.isNotBlank(longitude)) {
                    LatLonPoint llPoint = Converter.toWGS84Point(Double.parseDouble(latitude)
                            , Double.parseDouble(longitude));
                    longitude = "" + llPoint.getLongitude();
                    latitude = "" + llPoint.getLatitude();
                }
                // Unlike lendBike, both values must exceed their length limits or no coordinate is
                // set; e.g. "116.3974128" and "39.90923456" give "116.397412,39.909234".
                if ((StringUtils.isNotBlank(longitude) && longitude.length() > 10)
                        && (StringUtils.isNotBlank(latitude) && latitude.length() > 9))
                    repayReq.setCoordinate(longitude.substring(0, 10)
                            + "," + latitude.substring(0, 9));
            }
        }

        post("https://203.0.113.10:8081/BikeAppService/app/bike/appRepayBike", repayReq, 10026);
    }

    /**
     * Builds the track from every stored point in database order and sends it as a JSON string
     * inside the body, together with distance, duration, speed and calories. borrowTime is the
     * lend time taken from the server's return reply.
     */
    public void uploadRidingInfo(String borrowTime) {
        RidingInfo ridingInfo = db.getRidingInfo();
        ArrayList<RidingPoint> ridingPointList = db.getRidingPoints();
        ArrayList<RidingPoints.LLPoint> llPointList = new ArrayList<>();
        for (RidingPoint point : ridingPointList)
            llPointList.add(new RidingPoints.LLPoint(point.getLatitude(), point.getLongitude()));
        Logs.l(TAG, "upload riding data");
        RidingPoints ridingPoints = new RidingPoints();
        ridingPoints.setPoints(llPointList);
        JsonObject json = new JsonObject();
        json.addProperty("borrowTime", borrowTime);
        json.addProperty("trackStr", ObjUtils.Obj2Json(ridingPoints));
        // A blank distance is sent as "0".
        if (StringUtils.isNotBlank(ridingInfo.getDistance()))
            json.addProperty("distance", ridingInfo.getDistance());

        else
            json.addProperty("distance", "0");
        // These statistics default to "0" and are overwritten only when both the lend and return
        // times are present.
        json.addProperty("caloriecsp", "0");
        json.addProperty("perhour", "0");
        json.addProperty("duration", "0");

        String lendTime = ridingInfo.getLendTime();
        String returnTime = ridingInfo.getReturnTime();
        if (StringUtils.isNotBlank(lendTime) && StringUtils.isNotBlank(returnTime)) {
            // The times are treated as milliseconds. A return earlier than the lend clamps to 0,
            // and duration is sent in whole seconds.
            long duration = DateUtils.getMillis(returnTime) - DateUtils.getMillis(lendTime);
            if (duration < 0)
                duration = 0;
            json.addProperty("duration", "" + duration / 1000);
            String distance = ridingInfo.getDistance();
            if (StringUtils.isNotBlank(distance)) {
                double dis = Double.parseDouble(distance);
                double dur = (double) duration;
                // 速度：公里/小时 (0 when no time has passed)
                double perhour = dur > 0 ? ((dis / 1000) / (dur / 1000 / 60 / 60)) : 0;
                // Distance is treated as metres. Example: 3000 m over 1,800,000 ms is 0.5 h,
                // giving a speed of 3 / 0.5 = 6 and calories of 3 × 60 × 9.7 = 1746; the int casts
                // drop any fraction.
                double caloriecsp = ((dis / 1000) * 60 * 9.7);
                json.addProperty("perhour", "" + (int)perhour);
                json.addProperty("caloriecsp", "" + (int)caloriecsp);
            }
        }
        post("https://203.0.113.10:8081/BikeAppService/app/bike/uploadTrack", json, 10015);
    }

    @Override
    public void handleBusinessSuccMsg(int requestCode, String result) {
        super.handleBusinessSuccMsg(requestCode, result);
        switch (requestCode) {
            case 10017: // 借车上送
                BorrowRsp borrowRsp = (BorrowRsp) ObjUtils.json2Obj(result, BorrowRsp.class);
                if (borrowRsp != null) {
                    String orderId = borrowRsp.getOrderId();
                    if (StringUtils.isNotBlank(orderId)) {
                        // The order id and lend flag are written only when the reply carries a
                        // non-blank order id. Otherwise there is no view callback and no retry is
                        // scheduled from this path.
                        db.updateRidingOrderId(orderId);
                        Logs.i(TAG, "借车上送成功");
                        db.updateRidingInfoLendFlag("0");
                        RidingInfo ridingInfo = db.getRidingInfo();
                        if (ridingInfo != null)
                            spUtils.setRedBikeNum(ridingInfo.getBikeNum());
                        spUtils.setIsRedBike(borrowRsp.getRedBike());
                        spUtils.setRedRule(borrowRsp.getNode());
                        iBleView.lendSucc(borrowRsp);
                        Logs.uploadLog(Constants.userModel.getCardCode() + ", 借车上送成功");
                    }
                }
                break;
            case 10015: // 轨迹上送
                // Marks the stored track upload status as "2".
                db.updateUploadStatus("2");
                break;
            case 10018: // 还车上送
                // When Constants.getCode() holds "599" or "778" the reply is ignored: no view
                // callback, no track upload, and the return flag is left unchanged.
                if (!"599".equals(Constants.getCode()) && !"778".equals(Constants.getCode())) {
                    BorrowRsp repayBikeRsp = (BorrowRsp) ObjUtils.json2Obj(result, BorrowRsp.class);
                    if (repayBikeRsp != null) {
                        Logs.i(TAG, "还车上送成功");
                        iBleView.returnSucc(repayBikeRsp);
                        // The track upload uses the server's lend time and is sent before the
                        // return flag is set to "0".
                        uploadRidingInfo(repayBikeRsp.getLendTime());
                        db.updateRidingInfoReturnFlag("0");
                        Logs.uploadLog(Constants.userModel.getCardCode() + ", 还车上送成功");
                    }
                }
                break;
        }
    }

    @Override
    public void handleBusinessFailMsg(int requestCode, String msgStr) {
        super.handleBusinessFailMsg(requestCode, msgStr);

        switch (requestCode) {
            case 10017: // 借车上送
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A retry runs only while the ride is stored and its lend flag extends3 is
                        // not "0". A success sets it to "0", which ends the 20-second retry loop.
                        // Each retry resends the lend, then sets the flag to "1".
                        RidingInfo ridingInfo = db.getRidingInfo();
                        if (ridingInfo != null && !"0".equals(ridingInfo.getExtends3())) {
                            lendBike(battery, lockId, boothType);
                            db.updateRidingInfoLendFlag("1");
                        }
                    }
                }, 20000);
                Logs.i(TAG, "借车上送失败：" + msgStr);
                Logs.uploadLog(Constants.userModel.getCardCode() + ", 借车上送失败");
                break;
            case 10018: // 还车上送
                // The view hears of the failure at once. The resend follows 20 seconds later, and
                // only while the stored ride exists and its extends2 is not "0".
                iBleView.returnFail(msgStr);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RidingInfo ridingInfo = db.getRidingInfo();
                        if (ridingInfo != null && !"0".equals(ridingInfo.getExtends2())) {
                            returnBike();
                        }
                    }
                }, 20000);

                Logs.uploadLog(Constants.userModel.getCardCode() + ", 还车上送失败");
                Logs.i(TAG, "还车上送失败：" + msgStr);
                break;
            case 10026: // app还车
                // This retry has no flag check. Each failed app return schedules another attempt
                // 20 seconds later, so attempts continue until a post does not fail or no ride is
                // stored.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        appRepayBike();
                    }
                }, 20000);

                Logs.uploadLog(Constants.userModel.getCardCode() + ", 还车上送失败");
                Logs.i(TAG, "还车上送失败：" + msgStr);
                break;
        }
    }

    @Override
    public void handleBusinessFailMsg(int requestCode, String code, String msgStr) {
        super.handleBusinessFailMsg(requestCode, code, msgStr);
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
