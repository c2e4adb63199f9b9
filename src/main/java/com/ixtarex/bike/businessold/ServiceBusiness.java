/*
 * Submits a complaint report made of a bike number, a type, a description and a picture, and adds
 * the device position when one is known. The reply for code 10019 shows a toast and calls
 * submitSucc on success. On failure it toasts the server's message instead. Both two-argument
 * handlers hide the loading indicator first. The three-argument failure handler only delegates to
 * the base class.
 */
package com.ixtarex.bike.businessold;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.google.gson.JsonObject;
import com.ixtarex.bike.business.BaseBusiness;
import com.ixtarex.bike.interfaces.IServiceView;
import com.ixtarex.bike.interfaces.IView;
import com.ixtarex.bike.module.MainActivity;
import com.ixtarex.bike.util.Converter;
import com.ixtarex.bike.util.ToastUtils;

public class ServiceBusiness extends BaseBusiness {
    private IServiceView iServiceView;

    public ServiceBusiness(IView _iView, Context context) {
        super(_iView, context);
        iServiceView = (IServiceView) _iView;
    }

    public void submit(String bikeNum, String type, String description, String picture) {
        String url = "https://203.0.113.10:8081/BikeAppService/app/complain/add";
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", type);
        jsonObject.addProperty("bikeNum", bikeNum);
        jsonObject.addProperty("description", description);
        jsonObject.addProperty("picture", picture);
        // MainActivity.myLocation is a static shared position. When it is null the report is sent
        // with no longitude or latitude fields.
        if (MainActivity.myLocation != null) {
            // Converter.toWGS84Point takes latitude first and longitude second. Its returned
            // point's values are sent as strings.
            LatLonPoint wgs84Point = Converter.toWGS84Point(MainActivity.myLocation.getLatitude(), MainActivity.myLocation.getLongitude());
            jsonObject.addProperty("longitude", wgs84Point.getLongitude() + "");
            jsonObject.addProperty("latitude", wgs84Point.getLatitude() + "");
        }
        post(url, jsonObject, 10019);
    }

    @Override
    public void handleBusinessSuccMsg(int requestCode, String response) {
        iServiceView.dismissLoading();
        super.handleBusinessSuccMsg(requestCode, response);
        if (requestCode == 10019) {
            // The success toast uses fixed text rather than anything from the response.
            ToastUtils.showToastShort("提交成功");
            iServiceView.submitSucc();
        }
    }

    @Override
    public void handleBusinessFailMsg(int requestCode, String errorMsg) {
        iServiceView.dismissLoading();
        super.handleBusinessFailMsg(requestCode, errorMsg);
        if (requestCode == 10019) {
            // errorMsg is shown as given, with no fallback text.
            ToastUtils.showToastShort(errorMsg);
        }
    }

    @Override
    public void handleBusinessFailMsg(int requestCode, String errorCode, String errorMsg) {
        super.handleBusinessFailMsg(requestCode, errorCode, errorMsg);
    }
}
