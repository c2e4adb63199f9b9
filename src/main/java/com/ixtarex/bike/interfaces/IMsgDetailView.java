package com.ixtarex.bike.interfaces;

import com.ixtarex.bike.model.MessageItem;

import java.util.ArrayList;

public interface IMsgDetailView extends IView{
    /**
     * Replaces the list; totalCount is the server's total number of messages.
     */
    public void loadList(ArrayList<MessageItem> list, int totalCount);

    /**
     * Appends a further page to the shown list.
     */
    public void addList(ArrayList<MessageItem> list, int totalCount);

    public void startRefresh();

    public void finishRefresh();
}
