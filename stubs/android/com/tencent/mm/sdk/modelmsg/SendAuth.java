// Stand-in for the WeChat SDK (com.tencent.mm.sdk, old generation): the sign-in (OAuth) request and answer.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** WeChat sign-in: Req asks for a code, Resp carries it. */
public class SendAuth {

    /** Sign-in request. */
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    /** Sign-in answer with the authorisation code. */
    public static class Resp extends BaseResp {
        public String code;
    }
}
