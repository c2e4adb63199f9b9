// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk): command type constants.
package com.tencent.mm.opensdk.constants;

/** Command types of WeChat requests and answers. */
public interface ConstantsAPI {
    int COMMAND_PAY_BY_WX = 5;
}
