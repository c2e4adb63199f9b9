/*
 * Fetches a page of the user's trip history and the current month's totals, and feeds them to an
 * ITripView. getTripList posts under code 10007 and the reply is parsed into a TripInfoOld for
 * loadList. getMonthTotal posts under code 10008 and its reply is parsed into the inner
 * TripMonthInfo, whose distance and duration go to loadMonthData. On failure, only 10007 reaches
 * loadFail.
 */
package com.ixtarex.bike.businessold;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ixtarex.bike.business.BaseBusiness;
import com.ixtarex.bike.interfaces.ITripView;
import com.ixtarex.bike.interfaces.IView;
import com.ixtarex.bike.modelold.TripInfoOld;
import com.ixtarex.bike.util.DateUtils;
import com.ixtarex.bike.util.ObjUtils;

public class TripBusinessOld extends BaseBusiness {
    private ITripView iTripView;
    private final String TAG = "TripBusinessOld";

    public TripBusinessOld(IView _iView, Context context) {
        super(_iView, context);
        iTripView = (ITripView) _iView;
    }


    /**
     * The arguments map crosswise to the JSON fields: getTripList(10, 2) sends pageNo "2" and
     * pageSize "10", both as strings.
     */
    public void getTripList(int rowValue, int pageValue) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("pageNo", "" + pageValue);
        jsonObject.addProperty("pageSize", "" + rowValue);
        post("https://203.0.113.10:8081/BikeAppService/app/query/bikeRecord", jsonObject, 10007);
    }

    public void getMonthTotal() {
        JsonObject jsonObject = new JsonObject();
        // The month value comes from DateUtils.getMonth() at call time, so the totals always refer
        // to that month.
        jsonObject.addProperty("month", DateUtils.getMonth());
        post("https://203.0.113.10:8081/BikeAppService/app/query/bikeRecordSum", jsonObject, 10008);
    }

    @Override
    public void handleBusinessSuccMsg(int requestCode, String response) {
        super.handleBusinessSuccMsg(requestCode, response);
        switch (requestCode) {
            case 10007:
                iTripView.dismissLoading();
                TripInfoOld tripInfo = (TripInfoOld) ObjUtils.json2Obj(response, TripInfoOld.class);
                // A reply that does not parse skips loadList, so the view gets no list update.
                if (tripInfo != null) {
                    tripInfo.getRows();
                    iTripView.loadList(tripInfo);
                }
                break;

            // This branch does not hide the loading indicator itself.
            case 10008:
                TripMonthInfo tripTotalInfo = (TripMonthInfo) ObjUtils.json2Obj(response, TripMonthInfo.class);
                if (tripTotalInfo != null) {
                    iTripView.loadMonthData(tripTotalInfo.getDistance(), tripTotalInfo.getDuration());
                }
                break;
        }
    }

    @Override
    public void handleBusinessFailMsg(int requestCode, String errorMsg) {
        iTripView.dismissLoading();
        super.handleBusinessFailMsg(requestCode, errorMsg);
        // Month-total failures only hide the loading indicator, with no call to loadFail.
        if (requestCode == 10007) {
            iTripView.dismissLoading();
            iTripView.loadFail(errorMsg);
        }
    }

    /**
     * Parse target for the 10008 reply. Its distance and duration are boxed Doubles handed to
     * loadMonthData as they are.
     */
    class TripMonthInfo {
        private Double distance;
        private Double duration;

        public Double getDuration() {
            return duration;
        }

        public void setDuration(Double duration) {
            this.duration = duration;
        }

        public Double getDistance() {
            return distance;
        }

        public void setDistance(Double distance) {
            this.distance = distance;
        }
    }
}
