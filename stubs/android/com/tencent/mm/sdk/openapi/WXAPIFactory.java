// Stand-in for the WeChat SDK (com.tencent.mm.sdk, old generation): there is no WeChat app here, so nobody signs in.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Makes the API handle; it answers "WeChat not installed": no request is sent. A sign-in request is answered
 * not signed in (errCode -1) the way WeChat answers: an intent to the app's .wxapi.WXEntryActivity, read by handleIntent.
 */
public class WXAPIFactory {

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return false;
            }

            public boolean isWXAppInstalled() {
                return false;
            }

            public boolean sendReq(BaseReq req) {
                Log.i("WXAPI", "WeChat not installed, request not sent: " + req);
                if (req instanceof SendAuth.Req) {
                    context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                            .putExtra("_wxapi_command_type", 1).putExtra("_wxapi_baseresp_errcode", -1));
                }
                return false;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getIntExtra("_wxapi_command_type", 0) != 1) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", -1);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
