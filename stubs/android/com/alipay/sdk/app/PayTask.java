// Stand-in for the Alipay SDK's PayTask: there is no Alipay here, so every payment ends unpaid (6001, user cancelled).
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

/** Alipay payment; pay() answers in the SDK's result form with resultStatus 6001 (cancelled), never 9000. */
public class PayTask {

    public PayTask(Activity activity) {
    }

    public synchronized String pay(String orderInfo, boolean showPayLoading) {
        Log.i("PayTask", "Alipay not available, order not paid: " + orderInfo);
        return "resultStatus={6001};result={};memo={用户取消}";
    }
}
