/*
 * Handles top-up and deposit orders. pay and payDeposit remember the chosen payMode and post an
 * order under the shared flag 1007. The success handler reads payInfo from the reply and launches
 * the payment SDK that matches the stored mode. Alipay runs on a worker thread and posts its raw
 * result back through the base class handler to handleMsg, which maps the status to a toast and,
 * on success, to onPayFinished. getDeposit fetches the deposit amount under flag 10016 for the
 * view.
 */
package com.ixtarex.bike.businessold;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.ixtarex.bike.business.BaseBusiness;
import com.ixtarex.bike.interfaces.IRechargeView;
import com.ixtarex.bike.interfaces.IView;
import com.ixtarex.bike.util.Constants;
import com.ixtarex.bike.util.ObjUtils;
import com.ixtarex.bike.util.PayResult;
import com.ixtarex.bike.util.ToastUtils;
import com.ixtarex.bike.wxapi.WXPayEntryActivity;
import com.unionpay.UPPayAssistEx;

/**
 * <pre>
 * Description: 支付相关业务处理
 *
 * </pre>
 *
 * Payment presenter for top-up, deposit and deposit query; payment goes through WeChat, Alipay
 * or UnionPay depending on payMode.
 */
public class PayBusinessOld extends BaseBusiness {

    private final String TAG = "PayBusinessOld";

    private WXPayEntryActivity activity;

    /**
     * Passed as the last argument to UPPayAssistEx.startPay for UnionPay orders.
     */
    public String mMode = "00";

    /**
     * Set by pay or payDeposit before posting and read when the 1007 reply arrives, so a second
     * payment started before that reply changes which SDK is launched.
     */
    private String payMode;

    /**
     * The Message.what value that marks Alipay results in handleMsg.
     */
    private final int SDK_PAY_FLAG = 11;

    private IRechargeView iRechargeView;

    public PayBusinessOld(IView iView, Context context) {
        super(iView, context);
        // The context must be a WXPayEntryActivity, because the payment SDKs are started with it.
        activity = (WXPayEntryActivity) context;
        this.iRechargeView = (IRechargeView) iView;
    }

    /**
     * 充值
     * 
     * @param payMode 支付方式 2：微信支付 3：支付宝支付 4：银联支付
     * @param payAmount 支付金额
     */
    public void pay(String payMode, int payAmount) {
        this.payMode = payMode;
        JsonObject json = new JsonObject();
        json.addProperty("payMode", payMode);
        json.addProperty("payAmount", payAmount);
        post("https://203.0.113.10:8081/BikeAppService/app/account/recharge", json, 1007);
    }

    /**
     * 缴纳押金
     * 
     * @param payMode 支付方式 2：微信支付 3：支付宝支付 4：银联支付
     * @param deposit 押金
     */
    public void payDeposit(String payMode, double deposit, String cityId) {
        this.payMode = payMode;
        // With no logged-in user nothing is posted and the view gets no callback, since the
        // identity fields come from Constants.userModel.
        if (Constants.userModel != null) {
            JsonObject json = new JsonObject();
            /** 支付方式 2：微信支付 3：支付宝支付 4：银联支付 */
            json.addProperty("payMode", payMode);
            /** 证件类型 */
            json.addProperty("certType", Constants.userModel.getCertType());
            /** 证件号码 */
            json.addProperty("certId", Constants.userModel.getCertId());
            /** 账户名称 */
            json.addProperty("cusName", Constants.userModel.getCusName());
            /** 城市id */
            json.addProperty("cityId", cityId);
            /** 押金金额 */
            json.addProperty("deposit", deposit);

            post("https://203.0.113.10:8081/BikeAppService/app/account/sign", json, 1007);
        }
    }

    /** 获取押金金额 */
    public void getDeposit(String cityId) {
        JsonObject json = new JsonObject();
        json.addProperty("cityId", cityId);
        post("https://203.0.113.10:8081/BikeAppService/app/account/queryDeposit", json, 10016);
    }

    @Override
    public void handleBusinessSuccMsg(int flag, String response) {
        iRechargeView.dismissLoading();
        super.handleBusinessSuccMsg(flag, response);
        switch (flag) {
            case 1007:
                PayRsp payRsp = (PayRsp) ObjUtils.json2Obj(response,
                        PayRsp.class);
                // Mode "4" goes to UnionPay with mMode, "2" hands payInfo to the view for WeChat,
                // and "3" goes to Alipay; any other mode starts nothing.
                if ("4".equals(payMode)) {
                    UPPayAssistEx.startPay(activity, null, null, payRsp.getPayInfo(), mMode);
                } else if ("2".equals(payMode)) {
                    // 开始wx支付
                    iRechargeView.wcPay(payRsp.getPayInfo());
                } else if ("3".equals(payMode)) {
                    // 开始支付宝支付
                    aliPayPlugin(payRsp.payInfo);
                }
                break;
            case 10016:
                DepositRsp depositRsp = (DepositRsp) ObjUtils.json2Obj(response,
                        DepositRsp.class);
                if (depositRsp != null) {
                    // The deposit is passed on as the string the server returned.
                    iRechargeView.setDeposit(depositRsp.getDeposit());
                }
                break;
        }
    }

    /**
     * 支付宝支付
     */
    private void aliPayPlugin(final String payInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // PayTask.pay blocks until the Alipay flow ends, which is why it runs on its own
                // thread rather than the main thread.
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(payInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The result string travels through the base class handler, so handleMsg, not this
                // worker thread, updates the view.
                getHandler().sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void handleBusinessFailMsg(int flag, String msg) {
        super.handleBusinessFailMsg(flag, msg);
        iRechargeView.dismissLoading();
        // Every failure, whatever its flag, is shown to the user as a long toast.
        ToastUtils.showToastLong(msg);
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what) {
            case SDK_PAY_FLAG: {
                PayResult payResult = new PayResult((String) msg.obj);
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                // Only "9000" reaches onPayFinished; the pending, busy, cancelled and other
                // statuses only show a toast.
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为“9000”则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    ToastUtils.showToastLong("支付成功");
                    iRechargeView.onPayFinished();
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    // “8000”代表支付结果还在等待确认
                    ToastUtils.showToastLong("支付结果确认中");
                } else if (TextUtils.equals(resultStatus, "4000")) {
                    ToastUtils.showToastLong("系统繁忙，请稍后再试");
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    ToastUtils.showToastLong("用户取消了支付");
                } else {
                    // 其他值判断为支付失败
                    ToastUtils.showToastLong("支付失败");
                }
                break;
            }
            default:
                break;
        }

    }

    /** 支付响应 */
    class PayRsp {

        /**
         * Filled from the reply's payInfo field and handed unchanged to the selected payment SDK.
         */
        private String payInfo;

        public String getPayInfo() {
            return payInfo;
        }

        public void setPayInfo(String payInfo) {
            this.payInfo = payInfo;
        }
    }

    /** 押金返回 */
    public class DepositRsp {

        private String deposit;

        public String getDeposit() {
            return deposit;
        }

        public void setDeposit(String deposit) {
            this.deposit = deposit;
        }

    }
}
