// Stand-in for the WeChat SDK (com.tencent.mm.sdk, old generation): base class of requests.
package com.tencent.mm.sdk.modelbase;

/** A request to WeChat. */
public abstract class BaseReq {
}
