/*
 * Fetches the app's start-up configuration in one POST tagged 10012 and, on success, copies the
 * parsed values into static fields of Constants for the rest of the app to read. queryAppData
 * sends the request, and BaseBusiness routes the reply back to handleBusinessSuccMsg. That handler
 * tells the view first, then parses the body as AppData. Known parameters update the deposit,
 * balance, borrow and recharge limits and the banner page, and the first app-info entry replaces
 * Constants.appInfo.
 */
package com.ixtarex.bike.businessold;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ixtarex.bike.business.BaseBusiness;
import com.ixtarex.bike.interfaces.IAppView;
import com.ixtarex.bike.interfaces.IView;
import com.ixtarex.bike.modelold.AppData;
import com.ixtarex.bike.util.Constants;
import com.ixtarex.bike.util.ObjUtils;
import com.ixtarex.bike.util.StringUtils;

import java.util.ArrayList;

// 应用数据业务
public class AppBusinessOld extends BaseBusiness {
    /**
     * The same view object given to the base class, cast so the success callback can be reached;
     * the constructor throws ClassCastException if the view does not implement IAppView.
     */
    private IAppView iAppView;
    public AppBusinessOld(IView view, Context context) {
        super(view, context);
        this.context = context;
        iAppView = (IAppView) view;
    }

    /** 请求App所需数据 */
    public void queryAppData() {
        JsonObject json = new JsonObject();
        json.addProperty("dataDicVer", "");
        json.addProperty("paramVer", "");
        json.addProperty("appVer", "");
        json.addProperty("bannerVer", "");

        // The request code 10012 is what handleBusinessSuccMsg matches to recognise this reply.
        post("https://203.0.113.10:8081/BikeAppService/app/system/initData", json, 10012);
    }

    @Override
    public void handleBusinessSuccMsg(int requestCode, String result) {
        super.handleBusinessSuccMsg(requestCode, result);
        if (requestCode == 10012) {
            // The view is notified before parsing, so it hears of success even when the body does
            // not map to AppData.
            iAppView.querySucc();
            AppData appData = (AppData) ObjUtils.json2Obj(result, AppData.class);
            if (appData != null) {
                ArrayList<AppData.ParameterItem> paramList = appData.getParameters();
                // Property names are matched exactly and unknown ones are ignored. A blank value
                // keeps the earlier constant, and with duplicates the last non-blank value wins,
                // e.g. DEPOSIT "199" then "299" leaves DEPOSIT_VALUE at 299.
                for (AppData.ParameterItem paramItem : paramList) {
                    if ("DEPOSIT".equals(paramItem.getProperty())) {
                        if (StringUtils.isNotBlank(paramItem.getPropValue())) {
                            Constants.DEPOSIT_VALUE = Integer.parseInt(paramItem.getPropValue());
                        }
                    } else if ("BALANCE_LIMIT".equals(paramItem.getProperty())) {
                        if (StringUtils.isNotBlank(paramItem.getPropValue())) {
                            Constants.BALANCE_LIMIT_VALUE = Integer.parseInt(paramItem.getPropValue());
                        }
                    } else if ("BORROW_MIN".equals(paramItem.getProperty())) {
                        if (StringUtils.isNotBlank(paramItem.getPropValue())) {
                            Constants.BORROW_MIN_VALUE = Integer.parseInt(paramItem.getPropValue());
                        }
                    } else if ("RECHARGE_MIN".equals(paramItem.getProperty())) {
                        if (StringUtils.isNotBlank(paramItem.getPropValue())) {
                            // The RECHARGE_MIN property is stored in BALANCE_MIN_VALUE.
                            Constants.BALANCE_MIN_VALUE = Integer.parseInt(paramItem.getPropValue());
                        }
                    } else if ("HTML_URL".equals(paramItem.getProperty())) {
                        if (StringUtils.isNotBlank(paramItem.getPropValue())) {
                            Constants.BANNER_HTML = paramItem.getPropValue();
                        }
                    }
                }

                Constants.bannerItems = appData.getBannerVer();

                ArrayList<AppData.AppItem> appInfoList = appData.getAppInfo();
                // Only the first entry is kept; an empty list leaves the previous
                // Constants.appInfo in place.
                if (appInfoList.size() > 0) {
                    Constants.appInfo = appInfoList.get(0);
                }
            }
        }
    }

    @Override
    public void handleBusinessFailMsg(int requestCode, String msgStr) {
        super.handleBusinessFailMsg(requestCode, msgStr);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
