/*
 * Presenter for the login screen that sends login codes, logs in by code or password, fetches
 * account info and restores the saved user. A login reply under flag 10001 is parsed into the
 * shared Constants.userModel and stored both in SharedPreferences and through DBManagerOld. The
 * cached request header is then cleared before the view is told. autoLogin reads the same database
 * record, so a user saved by an earlier login is restored without a network call.
 */
package com.ixtarex.bike.businessold;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ixtarex.bike.R;
import com.ixtarex.bike.business.BaseBusiness;
import com.ixtarex.bike.interfaces.ILoginView;
import com.ixtarex.bike.interfaces.IView;
import com.ixtarex.bike.model.UserInfo;
import com.ixtarex.bike.modelold.UserModel;
import com.ixtarex.bike.util.Constants;
import com.ixtarex.bike.util.DBManagerOld;
import com.ixtarex.bike.util.ObjUtils;
import com.ixtarex.bike.util.SharedPreferencesUtils;
import com.ixtarex.bike.util.ToastUtils;
import com.ixtarex.bike.util.Utils;

public class LoginBusinessOld extends BaseBusiness {

    private SharedPreferencesUtils sp;

    private DBManagerOld dbManager;

    private ILoginView iLoginView;

    public LoginBusinessOld(IView view, Context context) {
        super(view, context);
        if (view instanceof ILoginView) {
            // iLoginView stays null for any other view type, and both handlers below call it, so
            // replies need an ILoginView screen.
            iLoginView = (ILoginView) view;
        }
        dbManager = new DBManagerOld(context);
        sp = new SharedPreferencesUtils(context);
    }

    // 获取验证码
    public void sendCodeOld(String telno) {
        JsonObject json = new JsonObject();
        json.addProperty("telno", telno);
        json.addProperty("type", "4");
        // Both login-code requests share flag 10002, so the view's sendCode gets null on success
        // and the server message on failure.
        post("https://203.0.113.10:8081/BikeAppService/app/sms/send", json, 10002);
    }

    // 登录（验证码）
    public void loginByCode(String telno, String verifyCode) {
        JsonObject json = new JsonObject();
        json.addProperty("telno", telno);
        json.addProperty("verifyCode", verifyCode);
        json.addProperty("type", "1"); // 1:手机验证码登录
        post("https://203.0.113.10:8081/BikeAppService/app/user/login", json, 10001);
    }

    // 登录（密码）
    public void loginByPsw(String telno, String password) {
        JsonObject json = new JsonObject();
        json.addProperty("telno", telno);
        json.addProperty("password", password);
        // Unlike the code login, the password login also sends the app signature info and version
        // name; both use flag 10001 and the same handler.
        json.addProperty("check", Utils.getSignInfo(context));
        json.addProperty("version", Utils.getAppVersionName(context));
        post("https://203.0.113.10:8081/BikeAppService/app/user/login", json, 10001);
    }

    // 本地保存的最后登录的用户
    public String getLastLoginAccount() {
        return sp.getLastAccount();
    }

    // 本地保存的最后登录的用户
    public void saveLastLoginAccount(String telno) {
        sp.saveLastAccount(telno);
    }

    // 获取用户个人信息
    public void queryUserInfo() {
        post("https://203.0.113.10:8081/BikeAppService/app/account/info", new JsonObject(), 1008);
    }

    // 自动登录
    public boolean autoLogin() {
        // Returns true only when the database holds a saved user, which then becomes
        // Constants.userModel; nothing is sent to the server.
        UserModel userModel = dbManager.getUserInfo();
        if (userModel != null) {
            Constants.userModel = userModel;
            return true;
        }
        return false;
    }

    @Override
    public void handleBusinessSuccMsg(int flag, String response) {
        iLoginView.dismissLoading();
        super.handleBusinessSuccMsg(flag, response);
        switch (flag) {
            // 登录
            case 10001:
                Constants.userModel = (UserModel) ObjUtils.json2Obj(response,
                        UserModel.class);
                if (Constants.userModel != null) {
                    // The stored account is what getLastLoginAccount returns when the next login
                    // screen opens.
                    sp.saveLastAccount(Constants.userModel.getTelno());
                    dbManager.saveUserInfo(Constants.userModel);
                    // The riding lend time is updated from the new user only when a riding record
                    // already exists.
                    if (dbManager.getRidingInfo() != null) {
                        dbManager.updateRidingLendTime(Constants.userModel);
                    }
                    // The cached header is cleared after the user is saved, so the next request
                    // builds it from the new session.
                    Constants.clearHeader();
                    iLoginView.onLoginSucc();
                } else {
                    // A parse failure is reported through the same callback as a server-side login
                    // error.
                    iLoginView.onLoginFailed(context.getString(R.string.parse_fail));
                }
                break;
            // 获取验证码
            case 10002:
                iLoginView.sendCode(null);
                break;
            // 获取用户个人信息
            case 1008:
                UserInfo userInfo = (UserInfo) ObjUtils.json2Obj(response,
                        UserInfo.class);
                if (userInfo == null) {
                    ToastUtils.showToastShort(context.getString(R.string.parse_fail));
                    // Returning here skips storing the info and clearing the header, so the
                    // previous Constants.userInfo stays in place.
                    return;
                }
                Constants.userInfo = userInfo;
                // As after login, the cached header is dropped once the shared account data
                // changes.
                Constants.clearHeader();
                break;
            default:
                break;
        }

    }

    @Override
    public void handleBusinessFailMsg(int flag, String msg) {
        iLoginView.dismissLoading();
        super.handleBusinessFailMsg(flag, msg);

        switch (flag) {
            // 登录
            case 10001:
                iLoginView.onLoginFailed(msg);
                break;
            // 获取验证码
            case 10002:
                iLoginView.sendCode(msg);
                break;
            default:
                break;
        }
    }

}
