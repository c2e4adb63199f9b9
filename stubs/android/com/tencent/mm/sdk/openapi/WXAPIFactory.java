// Stand-in for the WeChat SDK (com.tencent.mm.sdk, old generation): there is no WeChat app here, so nobody signs in.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** Makes the API handle; it answers "WeChat not installed": no request is sent and no answer comes back. */
public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return false;
            }

            public boolean isWXAppInstalled() {
                return false;
            }

            public boolean sendReq(BaseReq req) {
                Log.i("WXAPI", "WeChat not installed, request not sent: " + req);
                return false;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }
        };
    }
}
