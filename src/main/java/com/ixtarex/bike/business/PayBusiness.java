/*
 * Posts a recharge request and, when the mode is "1", hands the payment info from the reply to
 * UPPayAssistEx.startPay. pay records the mode in payMode and the success callback reads it later,
 * so a reply is handled by the mode of the most recent pay call. The constructor casts the context
 * to WXPayEntryActivity and the view to IRechargeView, so both must be of those types.
 */
package com.ixtarex.bike.business;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ixtarex.bike.interfaces.IRechargeView;
import com.ixtarex.bike.interfaces.IView;
import com.ixtarex.bike.util.ObjUtils;
import com.ixtarex.bike.wxapi.WXPayEntryActivity;
import com.unionpay.UPPayAssistEx;

public class PayBusiness extends BaseBusiness {
    private final String TAG = "PayBusiness";
    private String payMode;
    private IRechargeView iRechargeView;
    private Context activity;

    public PayBusiness(IView iView, Context context) {
        super(iView, context);
        this.activity = (WXPayEntryActivity) context;
        iRechargeView = (IRechargeView) iView;
    }

    /**
     * 充值（或支付）
     *
     * @param mode      支付方式
     * @param type      支付类型
     * @param payAmount 充值金额
     */
    public void pay(String mode, String type, double payAmount) {
        this.payMode = mode;
        JsonObject body = new JsonObject();
        body.addProperty("payMode", mode);
        body.addProperty("payType", type);
        body.addProperty("signCity", "福州"); //城市
        body.addProperty("payAmount", payAmount); //充值金额
        // The amount is added as a JSON number, unlike the string fields, and the reply comes back
        // as 1007.
        post("/app/account/recharge", body, 1007); //充值
    }

    // 银联支付环境标识，"00"-代表接入生产环境
    public String mMode = "00";

    /**
     * 处理充值结果，银联方式时启动银联支付
     *
     * @param what     消息指令
     * @param response 响应内容
     */
    @Override
    public void handleBusinessSuccMsg(int what, String response) {
        iRechargeView.dismissLoading();
        super.handleBusinessSuccMsg(what, response);
        // Any mode other than "1" ends after loading is dismissed, and no payment is launched.
        if ("1".equals(payMode)) {
            PayRsp payRsp = (PayRsp) ObjUtils.json2Obj(response, PayRsp.class);
            // activity is the WXPayEntryActivity given to the constructor, and mMode is passed as
            // the environment flag.
            UPPayAssistEx.startPay(activity, null, null, payRsp.getPayInfo(), mMode);
        }
    }

    /**
     * Gson target for the recharge reply body; payInfo is filled from the field of the same name.
     */
    class PayRsp {
        String payInfo;

        public String getPayInfo() {
            return payInfo;
        }

        public void setPayInfo(String payInfo) {
            this.payInfo = payInfo;
        }

    }

    /**
     * 处理充值失败信息
     * @param what    消息指令
     * @param retDesc 错误描述
     */
    @Override
    public void handleBusinessFailMsg(int what, String retDesc) {
        // Failures only dismiss loading, and no message reaches the view.
        super.handleBusinessFailMsg(what, retDesc);
        iRechargeView.dismissLoading();
    }
}
