/*
 * Requests a page of trips and reports loading state and failures to the ITripView that the
 * constructor casts to.
 */
package com.ixtarex.bike.business;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ixtarex.bike.interfaces.ITripView;
import com.ixtarex.bike.interfaces.IView;
import com.ixtarex.bike.model.TripInfo;
import com.ixtarex.bike.util.ObjUtils;

public class TripBusiness extends BaseBusiness {
    private final String TAG = "TripBusiness";
    private ITripView iTripView;

    public TripBusiness(IView iView, Context context) {
        super(iView, context);
        this.iTripView = (ITripView) iView;
    }


    /***
     * 获取行程列表
     * @param pageSize 每页条数
     * @param pageNo   页码
     */
    public void getTripList(int pageSize, int pageNo) {
        JsonObject body = new JsonObject();
        // Page number and size are sent as strings, so pageNo 2 and pageSize 10 become "2" and
        // "10".
        body.addProperty("pageNo", pageNo + "");
        body.addProperty("pageSize", pageSize + "");
        post("https://203.0.113.10:20223/app/trip/queryTatol", body, 1005);
    }

    @Override
    public void handleBusinessSuccMsg(int what, String response) {
        iTripView.dismissLoading();
        super.handleBusinessSuccMsg(what, response);
        switch (what) {
            case 1005:
                TripInfo info = (TripInfo) ObjUtils.json2Obj(response, TripInfo.class);
                break;
        }
    }


    @Override
    public void handleBusinessFailMsg(int what, String retDesc) {
        iTripView.dismissLoading();
        super.handleBusinessFailMsg(what, retDesc);
        // Every failure, whatever its command, reaches loadFail with its description.
        iTripView.loadFail(retDesc);
    }
}
