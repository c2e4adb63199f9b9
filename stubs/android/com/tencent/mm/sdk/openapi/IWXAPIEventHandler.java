// Stand-in for the WeChat SDK (com.tencent.mm.sdk, old generation): receiver of WeChat's requests and answers.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** Receives what WeChat hands back through handleIntent. */
public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
