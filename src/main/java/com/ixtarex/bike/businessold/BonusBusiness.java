/*
 * Presenter for the withdrawal screen that checks whether the user may withdraw, requests an SMS
 * code, submits the withdrawal and fetches a WeChat openid. Each request is posted with its own
 * flag. The base class later calls handleBusinessSuccMsg or handleBusinessFailMsg with that flag,
 * and the switch maps it to a callback on the IBonusView that the constructor cast from the view.
 * A usual order is fetchJudge, then getOpenId and sendCodeExtract, then extract with the openid
 * and the code the user typed.
 */
package com.ixtarex.bike.businessold;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ixtarex.bike.business.BaseBusiness;
import com.ixtarex.bike.interfaces.IBonusView;
import com.ixtarex.bike.interfaces.IView;
import com.ixtarex.bike.modelold.FetchJudge;
import com.ixtarex.bike.modelold.WXToken;
import com.ixtarex.bike.util.ObjUtils;
import com.ixtarex.bike.util.StringUtils;
import com.ixtarex.bike.util.ToastUtils;

public class BonusBusiness extends BaseBusiness {

    private IBonusView iBonusView;

    public BonusBusiness(IView iView, Context context) {
        super(iView, context);
        // The cast requires the view to implement IBonusView, because every handler below calls
        // it.
        iBonusView = (IBonusView) iView;
    }

    // 提现前查询用户是否可以提现
    public void fetchJudge() {
        post("https://203.0.113.10:8081/BikeAppService/app/account/fetch_judge", new JsonObject(), 10021);
    }

    // 获取验证码
    public void sendCodeOld(String telno) {
        // The body is the same as in sendCodeExtract and only the flag differs; 10002 matches no
        // case in the switches below.
        JsonObject json = new JsonObject();
        json.addProperty("telno", telno);
        json.addProperty("type", "5");

        post("https://203.0.113.10:8081/BikeAppService/app/sms/send", json, 10002);
    }

    // 获取验证码（提现时应用）
    public void sendCodeExtract(String telno) {
        JsonObject json = new JsonObject();
        json.addProperty("telno", telno);
        json.addProperty("type", "5");

        post("https://203.0.113.10:8081/BikeAppService/app/sms/send", json, 10024);
    }
    // 提现
    public void extract(String acctType, String acctName, String acctNo, String tradeAmt, String openid, String verifyCode) {
        JsonObject json = new JsonObject();
        json.addProperty("acctType", acctType);
        json.addProperty("acctName", acctName);
        json.addProperty("acctNo", acctNo);
        json.addProperty("tradeAmt", tradeAmt);
        json.addProperty("openid", openid);
        json.addProperty("verifyCode", verifyCode);
        post("https://203.0.113.10:8081/BikeAppService/app/account/fetch", json, 10022);
    }

    // 获取openid
    public void getOpenId (String url) {
        get(url, 10023);
    }

    @Override
    public void handleBusinessSuccMsg(int flag, String response) {
        iBonusView.dismissLoading();
        switch (flag) {
            // 提现前查询用户是否可以提现
            case 10021:
                FetchJudge fetchJudge = (FetchJudge) ObjUtils.json2Obj(response,
                        FetchJudge.class);
                iBonusView.onFetchJudge(fetchJudge);
                break;
            // 提现
            case 10022:
                iBonusView.onFetchSucc();
                break;
            // 获取openid
            case 10023:
                WXToken wxToken = (WXToken) ObjUtils.json2Obj(response, WXToken.class);
                if (wxToken != null && StringUtils.isNotBlank(wxToken.getOpenid())) {
                    if (iBonusView != null) {
                        iBonusView.onOpenid(wxToken.getOpenid());
                    }
                } else {
                    // Reached when parsing fails or the openid is blank, so the view is never
                    // handed an empty openid.
                    ToastUtils.showToastShort("获取微信授权失败");
                }
                break;
            case 10024:
                // A null argument tells the view the code was sent; the failure branch passes the
                // server message instead.
                iBonusView.sendCode(null);
                break;
        }
    }

    @Override
    public void handleBusinessFailMsg(int flag, String msg) {
        iBonusView.dismissLoading();
        super.handleBusinessFailMsg(flag, msg);
        switch (flag) {
            // 提现前查询用户是否可以提现
            case 10021:
                // A null value tells the view the check failed, so onFetchJudge serves both
                // outcomes.
                iBonusView.onFetchJudge(null);
                break;
            case 10022:
                ToastUtils.showToastShort(msg);
                break;
            case 10024:
                iBonusView.sendCode(msg);
                break;
        }
    }

}
