/*
 * Asks the server for the user's last riding record and uploads the ride stored in the local
 * database. uploadRidingInfo reads the RidingInfo and its RidingPoint rows from DBManagerOld,
 * turns the points into a JSON track, and derives duration, average speed and calories before
 * posting under request code 10015. Replies come back through the overridden BaseBusiness
 * handlers. Only codes 10004 and 10010 are parsed into a RecordInfo for the view, and each handler
 * hides the loading indicator before delegating to the base class.
 */
package com.ixtarex.bike.businessold;

import android.content.Context;
import android.os.Message;

import com.google.gson.JsonObject;
import com.ixtarex.bike.business.BaseBusiness;
import com.ixtarex.bike.interfaces.IBikeStatus;
import com.ixtarex.bike.interfaces.IView;
import com.ixtarex.bike.modelold.RecordInfo;
import com.ixtarex.bike.modelold.RidingInfo;
import com.ixtarex.bike.modelold.RidingPoint;
import com.ixtarex.bike.modelold.RidingPoints;
import com.ixtarex.bike.util.DBManagerOld;
import com.ixtarex.bike.util.DateUtils;
import com.ixtarex.bike.util.Logs;
import com.ixtarex.bike.util.ObjUtils;
import com.ixtarex.bike.util.StringUtils;

import java.util.ArrayList;

/**
 * Sends riding-record requests and uploads the locally stored ride; the view passed in must also
 * implement IBikeStatus or the constructor throws ClassCastException.
 */
public class RidingBusinessOld extends BaseBusiness {
    private IBikeStatus iBikeStatus;
    private DBManagerOld db;
    private final String TAG = "RidingBusinessOld";

    public RidingBusinessOld(IView _iView, Context context) {
        super(_iView, context);
        iBikeStatus = (IBikeStatus) _iView;
        db = new DBManagerOld(context);
    }

    /**
     * Sends an empty JSON body under code 10010, which handleBusinessSuccMsg turns into a
     * RecordInfo for loadLastRecordMsg.
     */
    public void queryLastRecord() {
        String url = "https://203.0.113.10:8081/BikeAppService/app/query/lastRecord";
        JsonObject jsonObject = new JsonObject();
        post(url, jsonObject, 10010);
    }

    /**
     * borrowTime is passed to the server unchanged. Nothing is posted when no riding info is
     * stored.
     */
    public void uploadRidingInfo(String borrowTime) {
        RidingInfo ridingInfo = db.getRidingInfo();
        if (ridingInfo == null) return;
        String status = ridingInfo.getStatus();
        // A stored status of "2" is treated as already uploaded, so the method returns without
        // sending the ride again.
        if ("2".equals(status)) {
            Logs.i(TAG, "------------------------------------uploaded before----------------------------------------------------");
            return;
        }
        // Each stored point becomes one latitude/longitude pair, kept in the same order. An empty
        // point list still uploads an empty track.
        ArrayList<RidingPoint> ridingPointList = db.getRidingPoints();
        ArrayList<RidingPoints.LLPoint> points = new ArrayList<RidingPoints.LLPoint>();
        for (RidingPoint iPoint : ridingPointList) {
            RidingPoints.LLPoint point = new RidingPoints.LLPoint(iPoint.getLatitude(), iPoint.getLongitude());
            points.add(point);
        }
        Logs.i(TAG, "------------------------------------upload riding data----------------------------------------------------");
        RidingPoints ridingPoints = new RidingPoints();
        ridingPoints.setPoints(points);
        String url = "https://203.0.113.10:8081/BikeAppService/app/bike/uploadTrack";
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("borrowTime", borrowTime);
        jsonObject.addProperty("trackStr", ObjUtils.Obj2Json(ridingPoints));

        // A blank stored distance is sent as "0", so the field is always present.
        if (StringUtils.isNotBlank(ridingInfo.getDistance())) {
            jsonObject.addProperty("distance", ridingInfo.getDistance());
        } else {
            jsonObject.addProperty("distance", "0");
        }


        // These defaults keep the fields present when the lend or return time is missing. They are
        // overwritten below only when both times are set.
        jsonObject.addProperty("caloriecsp", "0");
        jsonObject.addProperty("perhour", "0");
        jsonObject.addProperty("duration", "0");


        String lendTime = ridingInfo.getLendTime();
        String returnTime = ridingInfo.getReturnTime();
        if (StringUtils.isNotBlank(lendTime) && StringUtils.isNotBlank(returnTime)) {
            // A negative difference, meaning the return time is before the lend time, is clamped
            // to 0. The value is sent in whole seconds, so 5400000 ms becomes "5400".
            long duration = DateUtils.getMillis(returnTime) - DateUtils.getMillis(lendTime);
            if (duration < 0) {
                duration = 0;
            }
            jsonObject.addProperty("duration", duration / 1000 + "");

            String distance = ridingInfo.getDistance();

            if (StringUtils.isNotBlank(distance)) {
                double dis = Double.parseDouble(distance);
                // 5400000 ms divides down to 1.5 hours.
                double durs = (double) duration / 1000 / 60 / 60; //hour 单位为小时
                // Distance is in metres, so 3000 m over 0.5 h gives 6 km/h. A zero duration gives
                // a speed of 0.
                int perHour = durs > 0 ? (int) (dis / 1000 / durs) : 0;
                jsonObject.addProperty("perhour", perHour + "");

                //热量 卡路里 = 9.7 *速度（km/h）*时间（h） * 体重（kg）
                // 当前速度 km/h ； 当前体重按 60 kg 估算
                double cals = perHour * 60 * 9.7 * durs;
                // Takes the already truncated perHour with 0.5 h: 6 * 60 * 9.7 * 0.5 = 174.6, sent
                // as "174" because the int cast drops the fraction.
                jsonObject.addProperty("caloriecsp", (int) cals + "");
            }
        }

        // The 10015 reply gets no handling of its own in handleBusinessSuccMsg beyond hiding the
        // loading indicator and calling the base handler.
        post(url, jsonObject, 10015);
    }

    @Override
    public void handleBusinessSuccMsg(int requestCode, String response) {
        // Hides the indicator before any request-code check, so it closes for every successful
        // reply.
        iBikeStatus.dismissLoading();
        super.handleBusinessSuccMsg(requestCode, response);
        if (requestCode == 10004 || requestCode == 10010) {
            RecordInfo recordInfo = (RecordInfo) ObjUtils.json2Obj(response, RecordInfo.class);
            // A reply that does not parse into a RecordInfo is dropped without telling the view.
            if (recordInfo != null) {
                iBikeStatus.loadLastRecordMsg(recordInfo);
            }
        }
    }

    @Override
    public void handleBusinessFailMsg(int requestType, String respCode, String respMsg) {
        iBikeStatus.dismissLoading();
        super.handleBusinessFailMsg(requestType, respCode, respMsg);
        if ("101".equals(respCode)) {

        } else if ("100".equals(respCode)) {

        }
    }

    @Override
    public void handleBusinessFailMsg(int what, String respMsg) {
        iBikeStatus.dismissLoading();
        super.handleBusinessFailMsg(what, respMsg);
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
