/*
 * Sends login, verification-code and user-info requests and applies their replies to the login
 * view, to shared state in Constants, to SharedPreferences and to the local database. Each request
 * method posts a JSON body under a command number, and the overridden callbacks switch on that
 * number when BaseBusiness delivers the reply. A successful login saves the account as the last
 * one and stores a UserInfo, which autoLogin later reads back without a network call. The view
 * passed in must implement ILoginView, or the constructor's cast throws.
 */
package com.ixtarex.bike.business;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ixtarex.bike.R;
import com.ixtarex.bike.interfaces.ILoginView;
import com.ixtarex.bike.interfaces.IView;
import com.ixtarex.bike.model.UserInfo;
import com.ixtarex.bike.modelold.UserModel;
import com.ixtarex.bike.util.Constants;
import com.ixtarex.bike.util.DBManager;
import com.ixtarex.bike.util.ObjUtils;
import com.ixtarex.bike.util.SharedPreferencesUtils;
import com.ixtarex.bike.util.ToastUtils;
import com.ixtarex.bike.util.Utils;

/**
 * Handles phone/code login and SMS sending on the 1xxx commands, and password login and the old
 * SMS sending on the 10xxx commands.
 */
public class LoginBusiness extends BaseBusiness {
    private ILoginView iLoginView;
    private SharedPreferencesUtils sp;
    private DBManager dbManager;

    public LoginBusiness(IView iView, Context context) {
        super(iView, context);
        iLoginView = (ILoginView) iView;
        dbManager = new DBManager(context);
        sp = new SharedPreferencesUtils(context);
    }

    /**
     * 登录操作
     *
     * @param account 手机号
     * @param verifyCode 验证码
     */
    public void login(String account, String verifyCode) {
        JsonObject body = new JsonObject();
        body.addProperty("phoneNum", account);
        body.addProperty("verifyCode", verifyCode);
        // The reply is handled under 1001, where a parsed UserInfo becomes the current user.
        post("https://203.0.113.10:20223/app/user/login", body, 1001);

    }


    public void sendCode(String account) {
        JsonObject body = new JsonObject();
        body.addProperty("phoneNum", account);
        post("https://203.0.113.10:20223/app/sms/send", body, 1002);
    }

    public void sendCodeOld(String account) {
        JsonObject body = new JsonObject();
        body.addProperty("telno", account);
        body.addProperty("type", "4");
        // Uses the older service and field names (telno, type) and command 10002, which shares its
        // success and failure handling with 1002.
        post("https://203.0.113.20:8081/BikeAppService/app/sms/send", body, 10002);
    }

    public void loginByPsw(String account, String psw) {
        JsonObject body = new JsonObject();
        body.addProperty("telno", account);
        body.addProperty("password", psw);
        // Besides the credentials, the app's signature info and version name are sent with the
        // password login.
        body.addProperty("check", Utils.getSignInfo(context));
        body.addProperty("version", Utils.getAppVersionName(context));
        post("https://203.0.113.20:8081/BikeAppService/app/user/login", body, 10001);
    }

    /**
     * 获取上次登录的账号
     *
     * @return 上次登录的账号
     */
    public String getLastLoginAccount() {
        // Returns the account saved by a successful 1001 or 10001 reply.
        return sp.getLastAccount();
    }

    /**
     * 查询用户信息
     */
    public void queryUserInfo() {
        // The body is empty; only the shared header added by BaseBusiness.post goes with it.
        JsonObject body = new JsonObject();
        post("https://203.0.113.10:20223/app/user/query", body, 1008);
    }

    /**
     * 自动登陆
     *
     * @return 是否存在已保存的用户信息
     */
    public boolean autoLogin() {
        //读取上个用户登录信息
        UserInfo userInfo = dbManager.getUserInfo();
        // Only the stored record is checked and no request is sent, so a true result does not show
        // that the server still accepts the login.
        if (userInfo != null) {
            Constants.userInfo = userInfo;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void handleBusinessSuccMsg(int what, String response) {
        // Loading is dismissed before the switch, so it also ends for commands the switch ignores.
        iLoginView.dismissLoading();
        super.handleBusinessSuccMsg(what, response);
        switch (what) {
            case 1001: { // 登陆成功
                Constants.userInfo = (UserInfo) ObjUtils.json2Obj(response, UserInfo.class);
                // A reply that fails to parse leaves Constants.userInfo null and reports a parse
                // failure instead of saving.
                if (Constants.userInfo != null) {
                    sp.saveLastAccount(Constants.userInfo.getPhoneNum());
                    dbManager.saveUserInfo(Constants.userInfo);
                    iLoginView.onLoginSucc();
                } else iLoginView.onLoginFailed(context.getString(R.string.parse_fail));
            }
            break;
            case 10001: { // 密码登陆 成功
                Constants.userModel = (UserModel) ObjUtils.json2Obj(response, UserModel.class);
                if (Constants.userModel == null)
                    iLoginView.onLoginFailed(context.getString(R.string.parse_fail));
                else {
                    sp.saveLastAccount(Constants.userModel.getTelno());
                    // The user who has just logged in is saved, under the phone number.
                    Constants.userInfo = new UserInfo();
                    Constants.userInfo.setPhoneNum(Constants.userModel.getTelno());
                    dbManager.saveUserInfo(Constants.userInfo);
                    iLoginView.onLoginSucc();
                }
            }
            break;
            case 10002: //发送验证码成功
            case 1002: //发送验证码成功
                // A null argument tells the view that the code was sent; the failure path passes
                // the error text through the same method.
                iLoginView.sendCode(null);
                break;
            case 1008: { //查询用户信息
                // On a parse failure the stored user is kept and only a toast is shown.
                UserInfo info = (UserInfo) ObjUtils.json2Obj(response, UserInfo.class);
                if (info != null) {
                    Constants.userInfo = info;
                    // The cached header is cleared after the user info changes, so the next request
                    // builds it from the new info.
                    Constants.clearHeader();
                    dbManager.saveUserInfo(info);
                } else ToastUtils.showToastShort(context.getString(R.string.parse_fail));
            }
            break;
        }
    }

    @Override
    public void handleBusinessFailMsg(int what, String retDesc) {
        // Only this two-argument overload is overridden, so the base class's code-carrying call
        // has no effect here. Failures of 1008 only dismiss loading.
        iLoginView.dismissLoading();
        super.handleBusinessFailMsg(what, retDesc);
        switch (what) {
            case 10002: //发送验证码失败
            case 1002: //发送验证码失败
                iLoginView.sendCode(retDesc);
                break;
            case 1001: //登陆失败
            case 10001: //密码登陆失败
                // For 1001 and 10001, a retCode of 100 or 101 also makes the base class start
                // LoginActivity, because only 10011 and 10022 are exempt there.
                iLoginView.onLoginFailed(retDesc);
                break;
        }
    }
}
