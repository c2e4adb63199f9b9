/*
 * Remembers the last login account in shared preferences and queries the account's state from the
 * server. The 10011 reply is merged into the global Constants.userModel, which is then persisted
 * through DBManagerOld. The locally stored riding record is then brought in line with the server's
 * borrow status. A 1008 reply instead replaces the global Constants.userInfo. Both paths call
 * Constants.clearHeader after updating the globals, and the view is refreshed only after a
 * successful merge.
 */
package com.ixtarex.bike.businessold;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ixtarex.bike.R;
import com.ixtarex.bike.business.BaseBusiness;
import com.ixtarex.bike.interfaces.IUserView;
import com.ixtarex.bike.interfaces.IView;
import com.ixtarex.bike.model.UserInfo;
import com.ixtarex.bike.modelold.RidingInfo;
import com.ixtarex.bike.modelold.UserModel;
import com.ixtarex.bike.util.Constants;
import com.ixtarex.bike.util.DBManagerOld;
import com.ixtarex.bike.util.ObjUtils;
import com.ixtarex.bike.util.SharedPreferencesUtils;
import com.ixtarex.bike.util.StringUtils;
import com.ixtarex.bike.util.ToastUtils;

public class UserBusinessOld extends BaseBusiness {
    private IUserView iUserView;
    private SharedPreferencesUtils sp;
    private DBManagerOld dbManager;

    public UserBusinessOld(IView _iView, Context context) {
        super(_iView, context);
        iUserView = (IUserView) _iView;
        dbManager = new DBManagerOld(context);
        sp = new SharedPreferencesUtils(context);
    }

    /**
     * Reads and writes go through SharedPreferencesUtils, so the account survives app restarts.
     */
    public String getLastLoginAccount() {
        return sp.getLastAccount();
    }

    public void saveLastLoginAccount(String account) {
        sp.saveLastAccount(account);
    }


    /**
     * 查询用户的单车租用状态，并在本机存储的车辆信息中补充信息
     */
    public void queryUserInfo() {
        String url = "https://203.0.113.10:8081/BikeAppService/app/account/info";
        JsonObject jsonObject = new JsonObject();
        post(url, jsonObject, 10011);
    }

    @Override
    public void handleBusinessSuccMsg(int requestCode, String response) {
        iUserView.dismissLoading();
        super.handleBusinessSuccMsg(requestCode, response);
        switch (requestCode) {
            case 1008:
                UserInfo userInfo = (UserInfo) ObjUtils.json2Obj(response, UserInfo.class);
                // A reply that fails to parse keeps the previous Constants.userInfo and shows the
                // parse_fail string.
                if (userInfo == null) {
                    ToastUtils.showToastShort(context.getString(R.string.parse_fail));
                } else {
                    Constants.userInfo = userInfo;
                    Constants.clearHeader();
                }
                break;
            case 10011:
                UserModel userModel = (UserModel) ObjUtils.json2Obj(response, UserModel.class);
                // The merge runs only when a global model already exists. Listed fields are copied
                // onto that object rather than replacing it, so fields not copied, such as the
                // card code, keep their earlier values.
                if (Constants.userModel != null && userModel != null) {
                    Constants.userModel.setBorrowStatus(userModel.getBorrowStatus());
                    Constants.userModel.setBalance(userModel.getBalance());
                    Constants.userModel.setDeposit(userModel.getDeposit());
                    Constants.userModel.setSignStatus(userModel.getSignStatus());
                    Constants.userModel.setRfid(userModel.getRfid());
                    Constants.userModel.setDeviceId(userModel.getDeviceId());
                    Constants.userModel.setConKey(userModel.getConKey());
                    Constants.userModel.setBoothKey(userModel.getBoothKey());
                    Constants.userModel.setOrderId(userModel.getOrderId());
                    Constants.userModel.setLendTime(userModel.getLendTime());
                    Constants.userModel.setRedEnvelope(userModel.getRedEnvelope());
                    Constants.userModel.setUserType(userModel.getUserType());

                    // The model is saved after all fields are copied, so the database holds the
                    // merged state.
                    dbManager.saveUserInfo(Constants.userModel);
                    Constants.clearHeader();

                    // When the server reports borrow status "1" but no riding record is stored
                    // locally, one is rebuilt from the server data. This happens only if the rfid
                    // is not blank, and an existing local record is never overwritten here.
                    if ("1".equals(Constants.userModel.getBorrowStatus()) && dbManager.getRidingInfo() == null) {
                        //已租用，但未还，同步车辆信息到本机存储中
                        if (StringUtils.isNotBlank(Constants.userModel.getRfid())) {
                            RidingInfo ridingInfo = new RidingInfo();
                            ridingInfo.setBikeNum(Constants.userModel.getRfid());
                            ridingInfo.setMac(Constants.userModel.getDeviceId());
                            ridingInfo.setKey(Constants.userModel.getConKey());
                            ridingInfo.setPsw(Constants.userModel.getBoothKey());
                            // The card code comes from the previously held model, since the
                            // reply's value was not copied above.
                            ridingInfo.setCardCode(Constants.userModel.getCardCode());
                            ridingInfo.setLendTime(Constants.userModel.getLendTime());

                            dbManager.saveRidingInfo(ridingInfo);
                        }
                    }
                    // For borrow status "0", the stored riding record is kept and only its lend
                    // flag is set to "0".
                    if ("0".equals(Constants.userModel.getBorrowStatus())) {
                        if (dbManager.getRidingInfo() != null) {
                            //已未租用，但本机有车辆信息，则将本机车辆信息的该标志位清空
                            dbManager.updateRidingInfoLendFlag("0");
                        }
                    }

                    // This is reached only inside the merge branch, so an unparsed reply or a
                    // missing global model leaves the view unrefreshed.
                    iUserView.refreshUserModel();
                }
                break;
        }
    }

    @Override
    public void handleBusinessFailMsg(int requestCode, String errorMsg) {
        iUserView.dismissLoading();
        super.handleBusinessFailMsg(requestCode, errorMsg);
    }
}
