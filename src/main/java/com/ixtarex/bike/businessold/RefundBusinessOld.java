/*
 * Presenter for the refund request. refund posts the bank account under flag 10020. The handlers
 * hide the loading state and then either call onRefundSucc or show the server message as a long
 * toast.
 */
package com.ixtarex.bike.businessold;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ixtarex.bike.business.BaseBusiness;
import com.ixtarex.bike.interfaces.IRefundView;
import com.ixtarex.bike.interfaces.IView;
import com.ixtarex.bike.util.ToastUtils;

public class RefundBusinessOld extends BaseBusiness {

    private IRefundView iRefundView;

    public RefundBusinessOld(IView iView, Context context) {
        super(iView, context);
        this.iRefundView = (IRefundView) iView;
    }

    // 申请退款
    public void refund (String bankAcct) {
        JsonObject json = new JsonObject();
        json.addProperty("bankAcct", bankAcct);
        post("https://203.0.113.10:8081/BikeAppService/app/account/termination_payment", json, 10020);
    }

    @Override
    public void handleBusinessSuccMsg(int flag, String response) {
        iRefundView.dismissLoading();
        super.handleBusinessSuccMsg(flag, response);
        switch (flag) {
            // 申请退款
            case 10020:
                // The response body is not read; a successful request alone counts as an accepted
                // refund.
                iRefundView.onRefundSucc();
                break;
        }
    }

    @Override
    public void handleBusinessFailMsg(int flag, String msg) {
        iRefundView.dismissLoading();
        super.handleBusinessFailMsg(flag, msg);
        switch (flag) {
            case 10020:
                // Failures for any other flag are left to the base class handling above.
                ToastUtils.showToastLong(msg);
                break;
        }
    }

}
