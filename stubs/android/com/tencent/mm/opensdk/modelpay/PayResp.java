// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk): the WeChat Pay answer.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/** WeChat Pay answer (command COMMAND_PAY_BY_WX). */
public class PayResp extends BaseResp {
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}
