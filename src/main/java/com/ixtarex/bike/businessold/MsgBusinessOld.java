/*
 * Presenter for the message list that loads pushed messages page by page. getMsgList posts the
 * page number and size and remembers the page. The reply under flag 10006 either replaces the
 * view's list for page 1 or is appended for later pages, and the total count is passed along in
 * both cases.
 */
package com.ixtarex.bike.businessold;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ixtarex.bike.business.BaseBusiness;
import com.ixtarex.bike.interfaces.IMsgDetailView;
import com.ixtarex.bike.interfaces.IView;
import com.ixtarex.bike.model.MessageItem;
import com.ixtarex.bike.modelold.MsgInfo;
import com.ixtarex.bike.util.ObjUtils;

import java.util.ArrayList;

public class MsgBusinessOld extends BaseBusiness {

    private IMsgDetailView iMsgDetailView;

    /**
     * Holds the page of the latest request; the handler reads it, so when requests overlap each
     * reply is judged by the last page asked for.
     */
    private int pageNum;

    public MsgBusinessOld(IView iView, Context context) {
        super(iView, context);
        this.iMsgDetailView = (IMsgDetailView) iView;
    }

    // 获取消息列表
    public void getMsgList(int pageNum, int rows) {
        JsonObject json = new JsonObject();
        json.addProperty("pageNo", pageNum + "");
        json.addProperty("pageSize", rows + "");
        this.pageNum = pageNum;
        post("https://203.0.113.10:8081/BikeAppService/app/query/pushInfo", json, 10006);
    }

    @Override
    public void handleBusinessSuccMsg(int flag, String response) {
        iMsgDetailView.dismissLoading();
        super.handleBusinessSuccMsg(flag, response);
        switch (flag) {
            // 获取消息列表
            case 10006:
                MsgInfo msgInfo = (MsgInfo) ObjUtils.json2Obj(response,
                        MsgInfo.class);
                if (msgInfo != null) {
                    ArrayList<MessageItem> messageList = msgInfo.getRows();
                    int count = msgInfo.getCount();
                    // Example: getMsgList(1, 10) followed by its reply calls loadList, while
                    // getMsgList(2, 10) calls addList with the next rows.
                    if (pageNum == 1) {
                        iMsgDetailView.loadList(messageList, count);
                    } else {
                        iMsgDetailView.addList(messageList, count);
                    }
                }
                break;
        }
    }

    @Override
    public void handleBusinessFailMsg(int flag, String msg) {
        iMsgDetailView.dismissLoading();
        super.handleBusinessFailMsg(flag, msg);
    }
}
