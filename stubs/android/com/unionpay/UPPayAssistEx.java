// Stand-in for the UnionPay payment control (UPPayAssistEx): there is no UnionPay plug-in here, so nothing is paid.
package com.unionpay;

import android.content.Context;
import android.util.Log;

/** UnionPay payment entry; startPay answers PLUGIN_NOT_FOUND and starts nothing. */
public class UPPayAssistEx {
    public static final int PLUGIN_NOT_FOUND = -1;

    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        Log.i("UPPayAssistEx", "UnionPay plug-in not installed, order not paid: " + orderInfo);
        return PLUGIN_NOT_FOUND;
    }
}
