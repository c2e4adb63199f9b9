/*
 * Sends bike-borrow requests after a code scan and reports the outcome to an IScanView. Both
 * borrow methods post under the same request code 1004, so the handlers treat replies from either
 * endpoint the same way. Neither handler calls the base class handler. A success is parsed into a
 * LockInfo and handed to lendSucc. A failure passes the server message to lendFail.
 */
package com.ixtarex.bike.businessold;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ixtarex.bike.business.BaseBusiness;
import com.ixtarex.bike.interfaces.IScanView;
import com.ixtarex.bike.interfaces.IView;
import com.ixtarex.bike.model.LockInfo;
import com.ixtarex.bike.util.ObjUtils;

public class ScanBusinessOld extends BaseBusiness {
    private IScanView iScanView;
    private final String TAG = "ScanBusinessOld";

    public ScanBusinessOld(IView view, Context context) {
        super(view, context);
        iScanView = (IScanView) view;
    }

    public void lendBike(String scanCode, String longitude, String latitude) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("scanCode", scanCode);
        jsonObject.addProperty("longitude", longitude);
        jsonObject.addProperty("latitude", latitude);
        post("https://203.0.113.10:8081/BikeAppService/app/bike/borrowByScan", jsonObject, 1004);
    }

    /**
     * Differs from lendBike only by the extra openLock field and the endpoint it posts to.
     */
    public void lendBikeNew(String scanCode, String longitude, String latitude, String openLock) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("scanCode", scanCode);
        jsonObject.addProperty("longitude", longitude);
        jsonObject.addProperty("latitude", latitude);
        jsonObject.addProperty("openLock", openLock);
        post("https://203.0.113.10:8081/BikeAppService/app/bike/borrowForShare", jsonObject, 1004);
    }

    @Override
    public void handleBusinessSuccMsg(int requestCode, String response) {
        iScanView.dismissLoading();
        if (requestCode == 1004) {
            LockInfo lockInfo = (LockInfo) ObjUtils.json2Obj(response, LockInfo.class);
            iScanView.lendSucc(lockInfo);
        }
    }

    @Override
    public void handleBusinessFailMsg(int requestType, String respMsg) {
        iScanView.dismissLoading();
        // Failures for any other request code only hide the loading indicator.
        if (requestType == 1004) {
            iScanView.lendFail(respMsg);
        }
    }
}
