/*
 * Requests account termination and the deposit amount for a city, then updates an ISignView.
 * Success for 10013 calls unSignSucc. Success for 10016 parses the reply into PayBusinessOld's
 * nested DepositRsp and passes its deposit to setDeposit. The two-argument failure handler hides
 * the loading indicator. The three-argument one adds a toast and, for one error code, an extra
 * callback.
 */
package com.ixtarex.bike.businessold;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ixtarex.bike.business.BaseBusiness;
import com.ixtarex.bike.interfaces.ISignView;
import com.ixtarex.bike.interfaces.IView;
import com.ixtarex.bike.util.ObjUtils;
import com.ixtarex.bike.util.ToastUtils;

public class SignBusinessOld extends BaseBusiness {
    private ISignView iSignView;

    public SignBusinessOld(IView _iView, Context context) {
        super(_iView, context);
        iSignView = (ISignView) _iView;
    }

    /**
     * Posts an empty JSON body. The request code 10013 routes the reply to unSignSucc or to the
     * coded failure branch.
     */
    public void unSign() {
        String url = "https://203.0.113.10:8081/BikeAppService/app/account/terminate";
        JsonObject jsonObject = new JsonObject();
        post(url, jsonObject, 10013);
    }


    public void getDeposit(String cityId) {
        String url = "https://203.0.113.10:8081/BikeAppService/app/account/queryDeposit";
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("cityId", cityId);
        post(url, jsonObject, 10016);
    }

    @Override
    public void handleBusinessSuccMsg(int requestCode, String response) {
        iSignView.dismissLoading();
        super.handleBusinessSuccMsg(requestCode, response);
        switch (requestCode) {
            case 10013:
                iSignView.unSignSucc();
                break;
            case 10016:
                PayBusinessOld.DepositRsp depositRsp = (PayBusinessOld.DepositRsp) ObjUtils.json2Obj(response, PayBusinessOld.DepositRsp.class);
                // An unparsed deposit reply leaves the view unchanged.
                if (depositRsp != null) {
                    iSignView.setDeposit(depositRsp.getDeposit());
                }
                break;
        }
    }

    @Override
    public void handleBusinessFailMsg(int what, String respMsg) {
        iSignView.dismissLoading();
        super.handleBusinessFailMsg(what, respMsg);
    }

    @Override
    public void handleBusinessFailMsg(int requestCode, String errorCode, String errorMsg) {
        super.handleBusinessFailMsg(requestCode, errorCode, errorMsg);
        // Every coded failure for termination shows the server message. Only error code "130" also
        // calls unSignFail, and other codes stop at the toast.
        if (requestCode == 10013) {
            ToastUtils.showToastLong(errorMsg);
            if ("130".equals(errorCode)) {
                iSignView.unSignFail();
            }
        }
    }
}
