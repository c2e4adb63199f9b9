package com.ixtarex.bike.interfaces;

import com.ixtarex.bike.model.MessageItem;

import java.util.ArrayList;

public interface IMsgDetailView extends IView{
    /**
     * Replaces the list; totalPage lets the caller know when paging stops.
     */
    public void loadList(ArrayList<MessageItem> list, int totalPage);

    /**
     * Appends a further page to the shown list.
     */
    public void addList(ArrayList<MessageItem> list, int totalPage);

    public void startRefresh();

    public void finishRefresh();
}
