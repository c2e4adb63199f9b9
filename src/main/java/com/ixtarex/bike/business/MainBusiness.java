/*
 * Sends the bike search and scan-to-unlock requests for the main screen and reports their results
 * to the IMainView that the constructor casts to. A successful 1004 reply that is not blank is
 * shown as text and switches the view to unlocking. Every failure, whatever its command, dismisses
 * loading and shows its description as a toast. getTestList supplies fixed bike positions without
 * any request.
 */
package com.ixtarex.bike.business;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ixtarex.bike.interfaces.IMainView;
import com.ixtarex.bike.interfaces.IView;
import com.ixtarex.bike.model.BikeInfo;
import com.ixtarex.bike.util.StringUtils;
import com.ixtarex.bike.util.ToastUtils;

import java.util.ArrayList;

public class MainBusiness extends BaseBusiness {
    /**
     * Holds the same Context as the inherited public field; the constructor sets both.
     */
    private Context context;
    private IMainView iMainView;

    public MainBusiness(IView iView, Context context) {
        super(iView, context);
        this.iMainView = (IMainView) iView;
        this.context = context;
    }

    /**
     * 查询站点
     */
    public void searchStation() {

    }

    /**
     * 查询单车
     */
    public void searchBike() {
        JsonObject body = new JsonObject();
        body.addProperty("distance", "20000");
        // The distance is sent as the string "20000", not as a number.
        post("https://203.0.113.10:20223/app/query/bikeTatol", body, 1003);
    }

    public void lendBike(String qrCode) {
        JsonObject body = new JsonObject();
        body.addProperty("scanCode", qrCode);
        // The scanned code goes unchanged into scanCode, and the reply comes back as 1004.
        post("https://203.0.113.10:20223/app/bike/ShareLendByScan", body, 1004);
    }

    @Override
    public void handleBusinessSuccMsg(int what, String response) {
        iMainView.dismissLoading();
        switch (what) {
            case 1003:
                StringUtils.isNotBlank(response);
                break;

            case 1004:
                // A blank success reply only dismisses loading, and the view is not told to
                // unlock.
                if (StringUtils.isNotBlank(response)) {
                    ToastUtils.showToastShort(response);
                    iMainView.unlockingBike(); //启动切换界面
                }
                break;
        }
    }

    @Override
    public void handleBusinessFailMsg(int what, String retDesc) {
        iMainView.dismissLoading();
        ToastUtils.showToastShort(retDesc);
    }

    /**
     * Builds a new list on each call, holding four BikeInfo entries whose coordinates are stored
     * as strings.
     */
    public ArrayList<BikeInfo> getTestList() {
        ArrayList<BikeInfo> list = new ArrayList<>();
        BikeInfo info1 = new BikeInfo();
        info1.setLatitude("26.102712");
        info1.setLongitude("119.261321");
        list.add(info1);

        BikeInfo info2 = new BikeInfo();
        info2.setLatitude("26.104712");
        info2.setLongitude("119.291321");
        list.add(info2);

        BikeInfo info3 = new BikeInfo();
        info3.setLatitude("26.101712");
        info3.setLongitude("119.263321");
        list.add(info3);

        BikeInfo info4 = new BikeInfo();
        info4.setLatitude("26.102712");
        info4.setLongitude("119.265321");
        list.add(info4);
        return list;
    }
}
