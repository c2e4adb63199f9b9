// Stand-in for the WeChat SDK (com.tencent.mm.sdk, old generation): base class of answers.
package com.tencent.mm.sdk.modelbase;

/** An answer from WeChat: errCode 0 ok, -1 error, -2 cancelled, -3 send failed, -4 denied, -5 unsupported. */
public abstract class BaseResp {
    public int errCode;

    /** WeChat's answer codes. */
    public interface ErrCode {
        int ERR_AUTH_DENIED = -4;
    }
}
