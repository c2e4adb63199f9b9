// Stand-in for the UnionPay payment control (UPPayAssistEx): there is no UnionPay plug-in here, so nothing is paid.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** UnionPay payment entry; startPay answers unpaid: the caller's onActivityResult gets pay_result "fail", as the plug-in hands it back. */
public class UPPayAssistEx {
    public static final int PLUGIN_NOT_FOUND = -1;

    public static int startPay(final Context context, String spId, String sysProvider, String orderInfo, String mode) {
        Log.i("UPPayAssistEx", "UnionPay plug-in not installed, order not paid: " + orderInfo);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                try {
                    java.lang.reflect.Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(context, 10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "fail"));
                } catch (Exception e) {
                    Log.w("UPPayAssistEx", "no result delivered", e);
                }
            }
        });
        return PLUGIN_NOT_FOUND;
    }
}
