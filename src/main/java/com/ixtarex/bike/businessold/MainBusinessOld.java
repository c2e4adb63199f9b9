/*
 * Presenter for the map screen that queries nearby bikes or stations around a point and repeats
 * that query on a timer. startTiming records the tab and the map point, fires the matching search
 * and arms the Timing object. The timer's callback runs onRefresh with those stored values.
 * Searches convert the point to WGS84 and post it with a fixed distance and page size, and replies
 * under flags 10009 and 10003 go to the IMainView. The class also reads ride data and the saved
 * user from DBManagerOld for the screen.
 */
package com.ixtarex.bike.businessold;

import android.content.Context;
import android.util.Log;

import com.amap.api.services.core.LatLonPoint;
import com.google.gson.JsonObject;
import com.ixtarex.bike.business.BaseBusiness;
import com.ixtarex.bike.interfaces.IMainView;
import com.ixtarex.bike.interfaces.IView;
import com.ixtarex.bike.model.BikeInfo;
import com.ixtarex.bike.modelold.BikesInfo;
import com.ixtarex.bike.modelold.RidingInfo;
import com.ixtarex.bike.modelold.RidingPoint;
import com.ixtarex.bike.modelold.StationInfo;
import com.ixtarex.bike.modelold.UserModel;
import com.ixtarex.bike.util.Constants;
import com.ixtarex.bike.util.Converter;
import com.ixtarex.bike.util.DBManagerOld;
import com.ixtarex.bike.util.ObjUtils;
import com.ixtarex.bike.util.Timing;

import java.util.ArrayList;

public class MainBusinessOld extends BaseBusiness {

    /**
     * Refresh delays are in milliseconds: 30 000 for the bike tab and 300 000 for the station tab.
     */
    private final int REFRESH_TIME_BIKE = 30 * 1000;

    private final int REFRESH_TIME_STATION = 5 * 60 * 1000;

    /**
     * Sent as the distance field of both searches.
     */
    private final int RANGE = 500;

    /**
     * 0 selects the bike search and any other value the station search; onRefresh replays the
     * stored tab.
     */
    private int tab = 0;

    private Timing timing;

    private DBManagerOld db;

    private IMainView iMainView;
    private Context context;
    /**
     * Holds the last map point given to searchBike or startTiming; onRefresh unboxes it, so
     * startTiming must run before the timer fires.
     */
    private Double currLat;

    private Double currLon;

    public MainBusinessOld(IView view, Context context) {
        super(view, context);
        db = new DBManagerOld(context);
        iMainView = (IMainView) view;
        this.context = context;
        timing = new Timing(context, new Timing.OnTimingListener() {

            @Override
            public void onTimeUp() {
                onRefresh();
            }
        });
    }

    // 查询单车
    public void searchBike(double lat, double lon) {
        JsonObject json = new JsonObject();
        json.addProperty("distance", RANGE + "");
        json.addProperty("pageNo", 1 + "");
        // Asks for one page of up to 100 bikes; later pages are never requested.
        json.addProperty("pageSize", "100");
        json.addProperty("queryType", "0");

        // Coordinates are converted to WGS84 before sending.
        LatLonPoint point = Converter.toWGS84Point(lat, lon);
        currLat = point.getLatitude();
        currLon = point.getLongitude();

        if (point != null) {

            json.addProperty("longitude", "" + currLon);
            json.addProperty("latitude", "" + currLat);

            // 截断过长的坐标字符串
            if (("" + currLon).length() > 10) {
                // Example: a longitude string "119.2613215" has 11 characters and becomes
                // "119.261321"; a latitude "26.1027123" has 10 and becomes "26.102712".
                json.addProperty("longitude", ("" + currLon).substring(0, 10));
            }
            if (("" + currLat).length() > 9) {
                json.addProperty("latitude", ("" + currLat).substring(0, 9));
            }

        }
        // The map point, not its WGS84 conversion, is kept for the timer's refresh.
        currLat = lat;
        currLon = lon;

        post("https://203.0.113.10:8081/BikeAppService/app/query/bikeInfo", json, 10009);
    }

    // 查询车站
    public void searchStation(double lat, double lon) {
        JsonObject json = new JsonObject();
        json.addProperty("pageNo", 1 + "");
        json.addProperty("pageSize", "100");
        json.addProperty("distance", RANGE + "");
        LatLonPoint point = Converter.toWGS84Point(lat, lon);
        // Unlike searchBike, the station search sends the converted coordinates without
        // truncation.
        json.addProperty("longitude", "" + point.getLongitude());
        json.addProperty("latitude", "" + point.getLatitude());

        post("https://203.0.113.10:8081/BikeAppService/app/query/stationInfo", json, 10003);
    }

    @Override
    public void handleBusinessSuccMsg(int flag, String response) {
        iMainView.dismissLoading();
        switch (flag) {
            case 10003:
                StationInfo stationInfo = (StationInfo) ObjUtils.json2Obj(response,
                        StationInfo.class);
                if (stationInfo != null) {
                    iMainView.loadStation(stationInfo.getRows());

                    // When no stations are nearby, the view is also given the preset
                    // Constants.mStationInfoList.
                    if (stationInfo.getRows().size() == 0) {
                        iMainView.loadWuYiShanStation(Constants.mStationInfoList);
                    }
                }
                break;
            case 10009:
                BikesInfo bikesInfo = (BikesInfo) ObjUtils.json2Obj(response,
                        BikesInfo.class);

                if (bikesInfo != null) {
                    iMainView.loadBike(bikesInfo.getRows());

                }

                break;
        }
    }

    @Override
    public void handleBusinessFailMsg(int flag, final String msg) {
        super.handleBusinessFailMsg(flag, msg);
        // Failures are only logged after the base class handling.
        Log.d("tag", msg);
    }

    // 定时刷新
    public void onRefresh() {
        startTiming(tab, currLat, currLon);
    }

    // 记录当前页签并查询
    public void startTiming(int tab, double lat, double lon) {
        this.tab = tab;
        // Tab 0 runs the bike search and every other tab the station search.
        if (tab == 0) {
            searchBike(lat, lon);
        } else {
            searchStation(lat, lon);
        }
        // The map point (not its WGS84 conversion) is kept for the timer's refresh.
        currLat = lat;
        currLon = lon;
        // onTimeUp leads back here through onRefresh, so each refresh starts the timer again with
        // the same tab and point.
        timing.startTiming(tab == 0 ? REFRESH_TIME_BIKE : REFRESH_TIME_STATION);
    }

    // 停止定时
    public void stopTiming() {
        timing.stopTiming();
    }

    public RidingInfo getRidingInfo() {
        return db.getRidingInfo();
    }

    public void updateReturnFlag(String returnFlag) {
        // Writes the given return flag onto the stored riding record.
        db.updateRidingInfoReturnFlag(returnFlag);
    }

    // 获取骑行过程中的坐标
    public ArrayList<RidingPoint> getRidingPoints() {
        return db.getRidingPoints();
    }

    // 自动登录
    public boolean autoLogin() {
        // Performs the same database lookup as LoginBusinessOld.autoLogin: a saved user becomes
        // Constants.userModel and true is returned.
        UserModel userModel = db.getUserInfo();
        if (userModel != null) {
            Constants.userModel = userModel;
            return true;
        }
        return false;
    }

    public ArrayList<BikeInfo> getTestList() {
        // Builds four BikeInfo entries from fixed coordinate strings without sending any request.
        ArrayList<BikeInfo> list = new ArrayList<BikeInfo>();

        BikeInfo b1 = new BikeInfo();
        b1.setLatitude("26.102712");
        b1.setLongitude("119.261321");
        list.add(b1);

        BikeInfo b2 = new BikeInfo();
        b2.setLatitude("26.104712");
        b2.setLongitude("119.291321");
        list.add(b2);

        BikeInfo b3 = new BikeInfo();
        b3.setLatitude("26.101712");
        b3.setLongitude("119.263321");
        list.add(b3);

        BikeInfo b4 = new BikeInfo();
        b4.setLatitude("26.102712");
        b4.setLongitude("119.265321");
        list.add(b4);
        return list;
    }

}
