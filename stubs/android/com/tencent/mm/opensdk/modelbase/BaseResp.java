// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk): base class of answers.
package com.tencent.mm.opensdk.modelbase;

/** An answer from WeChat: its command type and errCode (0 ok, -1 error, -2 cancelled, -3 send failed, -4 denied, -5 unsupported). */
public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}
