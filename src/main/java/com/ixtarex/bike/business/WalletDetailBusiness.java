/*
 * Fetches paged trade and bonus records from the older service and shows them through the
 * IWalletDetailView that the constructor casts to. Both requests use command 10014, so either
 * reply is parsed as TradeInfoOld and passed to loadList with its rows and count. The view
 * therefore gets the same call for both lists. getList builds placeholder items without any
 * request.
 */
package com.ixtarex.bike.business;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ixtarex.bike.interfaces.IView;
import com.ixtarex.bike.interfaces.IWalletDetailView;
import com.ixtarex.bike.model.TradeItem;
import com.ixtarex.bike.modelold.TradeInfoOld;
import com.ixtarex.bike.util.ObjUtils;

import java.util.ArrayList;

public class WalletDetailBusiness extends BaseBusiness {
    private final String TAG = "WalletDetailBusiness";
    private IWalletDetailView iWalletDetailView;

    public WalletDetailBusiness(IView iView, Context context) {
        super(iView, context);
        this.iWalletDetailView = (IWalletDetailView) iView;
    }

    public void getTradeList(int pageSize, int pageNo) {
        JsonObject body = new JsonObject();
        body.addProperty("pageNo", pageNo + "");
        body.addProperty("pageSize", pageSize + "");
        post("https://203.0.113.20:8081/BikeAppService/app/query/tradeDetail", body, 10014);
    }

    public void getBonusList(int pageSize, int pageNo) {
        JsonObject body = new JsonObject();
        body.addProperty("pageNo", pageNo + "");
        body.addProperty("pageSize", pageSize + "");
        // Uses the same command as getTradeList, so the reply takes the same path and leads to the
        // same view call.
        post("https://203.0.113.20:8081/BikeAppService/app/query/fetchDetail", body, 10014);
    }

    @Override
    public void handleBusinessSuccMsg(int what, String response) {
        iWalletDetailView.dismissLoading();
        super.handleBusinessSuccMsg(what, response);
        switch (what) {
            case 10014:
                TradeInfoOld info = (TradeInfoOld) ObjUtils.json2Obj(response, TradeInfoOld.class);
                // A reply that does not parse only dismisses loading, and loadList is not called.
                if (info != null) {
                    iWalletDetailView.loadList(info.getRows(), info.getCount());
                }
                break;
        }
    }

    @Override
    public void handleBusinessFailMsg(int what, String retDesc) {
        iWalletDetailView.dismissLoading();
        super.handleBusinessFailMsg(what, retDesc);
        // All failures, whatever their command, go to loadFailed with the description.
        iWalletDetailView.loadFailed(retDesc);
    }

    /**
     * Builds a new list on every call, holding five identical items with fixed amount, date and
     * type strings.
     */
    public ArrayList<TradeItem> getList() {
        ArrayList<TradeItem> list = new ArrayList<>();
        TradeItem item;
        for (int i = 0; i < 5; i++) {
            item = new TradeItem();
            item.setTradeAmount("30.0");
            item.setTradeDate("2017-12-30 14:05:12");
            item.setTradeType("交易类型");
            list.add(item);
        }
        return list;
    }

}
