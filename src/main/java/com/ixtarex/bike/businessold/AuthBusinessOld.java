/*
 * Submits a user's name and certificate number for a city as a certification request tagged 10005,
 * then reports the outcome to an IAuthView. Both reply paths hide the loading indicator before the
 * base handling, so it closes whether the request succeeds or fails. Success passes the parsed
 * signStatus to the view, and failure passes the message.
 */
package com.ixtarex.bike.businessold;

import android.content.Context;
import android.os.Message;

import com.google.gson.JsonObject;
import com.ixtarex.bike.business.BaseBusiness;
import com.ixtarex.bike.interfaces.IAuthView;
import com.ixtarex.bike.interfaces.IView;
import com.ixtarex.bike.util.ObjUtils;

public class AuthBusinessOld extends BaseBusiness {
    private IAuthView iAuthView;

    public AuthBusinessOld(IView view, Context context) {
        super(view, context);
        this.iAuthView = (IAuthView) view;
    }

    /**
     * 认证
     *
     * @param name
     * @param cardNum
     * @param cityId
     */
    public void auth(String name, String cardNum, String cityId) {
        JsonObject json = new JsonObject();

        json.addProperty("cusName", name);
        // certType is always sent as the fixed code "00"; callers only choose the certificate
        // number.
        json.addProperty("certType", "00");
        json.addProperty("certId", cardNum);
        json.addProperty("cityId", cityId);

        post("https://203.0.113.10:8081/BikeAppService/app/account/certificate", json, 10005);
    }

    @Override
    public void handleBusinessSuccMsg(int requestCode, String result) {
        iAuthView.dismissLoading();
        super.handleBusinessSuccMsg(requestCode, result);
        if (requestCode == 10005) {
            AuthRsp authRsp = (AuthRsp) ObjUtils.json2Obj(result, AuthRsp.class);
            // A reply that does not parse gives no view callback beyond dismissLoading.
            if (authRsp != null) {
                iAuthView.authSucc(authRsp.getSignStatus());
            }
        }
    }

    @Override
    public void handleBusinessFailMsg(int requestCode, String msgStr) {
        iAuthView.dismissLoading();
        super.handleBusinessFailMsg(requestCode, msgStr);
        if (requestCode == 10005) {
            iAuthView.authFailed(msgStr);
        }
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);

    }

    /**
     * Holds the single signStatus field read from the success body through ObjUtils.json2Obj.
     */
    class AuthRsp {
        private String signStatus;

        public String getSignStatus() {
            return signStatus;
        }

        public void setSignStatus(String signStatus) {
            this.signStatus = signStatus;
        }
    }
}
