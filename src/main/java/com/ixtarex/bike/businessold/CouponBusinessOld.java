/*
 * Presenter that pages through the user's coupon list. getCouponList posts the page number and
 * size as strings under flag 10025. The success handler parses the reply into CouponInfo and hands
 * it to the ICouponView. Failures only hide the loading state before the base class handles them.
 */
package com.ixtarex.bike.businessold;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ixtarex.bike.business.BaseBusiness;
import com.ixtarex.bike.interfaces.ICouponView;
import com.ixtarex.bike.interfaces.IView;
import com.ixtarex.bike.model.CouponInfo;
import com.ixtarex.bike.util.ObjUtils;

public class CouponBusinessOld extends BaseBusiness {

    private final String TAG = "CouponBusinessOld";

    private ICouponView iCouponView;

    public CouponBusinessOld(IView iView, Context context) {
        super(iView, context);
        this.iCouponView = (ICouponView) iView;
    }

    // 获取用户优惠券列表
    public void getCouponList(int pageSize, int pageNumber) {
        JsonObject json = new JsonObject();
        json.addProperty("pageNo", pageNumber + "");
        json.addProperty("pageSize", pageSize + "");
        post("https://203.0.113.10:8081/BikeAppService/app/query/privDetail", json, 10025 );
    }

    @Override
    public void handleBusinessSuccMsg(int flag, String response) {
        super.handleBusinessSuccMsg(flag, response);
        switch (flag) {
            // 获取用户优惠券列表
            case 10025:
                // Loading is hidden only for the coupon flag; other success flags leave it shown.
                iCouponView.dismissLoading();
                CouponInfo couponInfo = (CouponInfo) ObjUtils.json2Obj(response,
                        CouponInfo.class);
                iCouponView.loadList(couponInfo);
                break;
        }
    }

    @Override
    public void handleBusinessFailMsg(int flag, String msg) {
        iCouponView.dismissLoading();
        super.handleBusinessFailMsg(flag, msg);
    }
}
