/*
 * Asks the server for the current user's bike-borrowing status and can repeat that query on a
 * timer. queryBikeStatus posts an empty body tagged 10004, and the success handler parses
 * borrowStatus and hands it to the IBikeStatus view. startTiming installs a listener whose
 * onTimeUp calls queryBikeStatus. stopTiming, a failure with error code "100" or "101", and
 * onDestroy each stop the Timing instance. Replies tagged 10010 are parsed as RecordInfo and
 * passed to loadLastRecordMsg.
 */
package com.ixtarex.bike.businessold;

import android.content.Context;
import android.os.Message;

import com.google.gson.JsonObject;
import com.ixtarex.bike.business.BaseBusiness;
import com.ixtarex.bike.interfaces.IBikeStatus;
import com.ixtarex.bike.interfaces.IView;
import com.ixtarex.bike.modelold.RecordInfo;
import com.ixtarex.bike.util.DBManagerOld;
import com.ixtarex.bike.util.Logs;
import com.ixtarex.bike.util.ObjUtils;
import com.ixtarex.bike.util.Timing;

// 查询当前用户用车状态
public class BikeStatusBusinessOld extends BaseBusiness {
    private final String TAG = BikeStatusBusinessOld.class.getSimpleName();

    private IBikeStatus iBikeStatus;
    private DBManagerOld db;
    private Timing timing;
    private Timing.OnTimingListener timingListener;

    public BikeStatusBusinessOld(IView view, Context context) {
        super(view, context);
        iBikeStatus = (IBikeStatus) view;
        db = new DBManagerOld(context);
        // timingListener is still null at this point; the listener that runs the query is attached
        // later by startTiming through setOnTimingListener.
        timing = new Timing(context, timingListener);
    }

    /** 请求当前用户用车状态 */
    public void queryBikeStatus() {
        JsonObject json = new JsonObject();

        post("https://203.0.113.10:8081/BikeAppService/app/query/borrowStatus", json, 10004);
    }

    /** 开启定时轮询当前用户用车状态 */
    public void startTiming(long millis) {
        Logs.l(TAG, "startTiming");
        // The listener is built once and reused across later start and stop cycles, since
        // stopTiming only detaches it.
        if (timingListener == null) {
            timingListener = new Timing.OnTimingListener() {
                @Override
                public void onTimeUp() {
                    Logs.l(TAG, "BikeStatusBusinessOld timingListener");
                    queryBikeStatus();
                }
            };
        }
        timing.setOnTimingListener(timingListener);
        timing.startTiming(millis);
    }

    /** 停止定时轮询当前用户用车状态 */
    public void stopTiming() {
        Logs.l(TAG, "stopTiming");
        // The listener is detached before the timer is stopped, and the next startTiming attaches
        // it again.
        timing.setOnTimingListener(null);
        timing.stopTiming();
    }

    @Override
    public void handleBusinessSuccMsg(int requestCode, String result) {
        iBikeStatus.dismissLoading();
        super.handleBusinessSuccMsg(requestCode, result);
        // The raw borrowStatus string goes to the view unchanged; a reply that does not parse
        // triggers no callback.
        if (requestCode == 10004) {
            BikeStatusRsp bikeStatusRsp = (BikeStatusRsp) ObjUtils.json2Obj(result, BikeStatusRsp.class);
            if (bikeStatusRsp != null) {
                iBikeStatus.onBikeStatusChanged(bikeStatusRsp.getBorrowStatus());
            }
        } else if (requestCode == 10010) {
            RecordInfo recordInfo = (RecordInfo) ObjUtils.json2Obj(result, RecordInfo.class);
            if (recordInfo != null)
                iBikeStatus.loadLastRecordMsg(recordInfo);
        }
    }

    @Override
    public void handleBusinessFailMsg(int requestCode, String errCode, String msgStr) {
        super.handleBusinessFailMsg(requestCode, errCode, msgStr);
        // Only these two error codes stop the timer, and the listener stays attached; other
        // failures leave the timer running.
        if ("101".equals(errCode) || "100".equals(errCode)) {
            timing.stopTiming();
        }
    }

    @Override
    public void handleBusinessFailMsg(int requestCode, String msgStr) {
        // This overload closes the loading indicator; the error-code overload above does not.
        iBikeStatus.dismissLoading();
        super.handleBusinessFailMsg(requestCode, msgStr);
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer as part of teardown, after the base class has done its own.
        timing.stopTiming();
    }

    class BikeStatusRsp {
        private String borrowStatus;

        public String getBorrowStatus() {
            return borrowStatus;
        }

        public void setBorrowStatus(String borrowStatus) {
            this.borrowStatus = borrowStatus;
        }
    }
}
