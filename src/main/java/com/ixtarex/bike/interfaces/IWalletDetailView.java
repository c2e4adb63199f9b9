package com.ixtarex.bike.interfaces;

import com.ixtarex.bike.model.TradeItem;

import java.util.ArrayList;

public interface IWalletDetailView extends IView{
    /**
     * totalCount is the server's total number of trade items.
     */
    public void loadList(ArrayList<TradeItem> list, String totalCount);

    public void loadFailed(String msg);
}
