// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk): base class of requests.
package com.tencent.mm.opensdk.modelbase;

/** A request to WeChat. */
public abstract class BaseReq {
}
