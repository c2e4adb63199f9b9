package com.ixtarex.bike.interfaces;

import com.ixtarex.bike.model.TradeItem;

import java.util.ArrayList;

public interface IWalletDetailView extends IView{
    /**
     * The cursor marks where the next page of trade items starts.
     */
    public void loadList(ArrayList<TradeItem> list, String cursor);

    public void loadFailed(String msg);
}
