/*
 * Shows the wallet of the user held in Constants.userModel. It displays the balance and, depending
 * on sign status, either a deposit refund or a deposit payment prompt. Stored amounts are integer
 * strings divided by 100 for display, so "1250" shows as 12.5. Paying a deposit asks
 * SignBusinessOld for the amount for the current city, and setDeposit then opens
 * WXPayEntryActivity. A refund is confirmed in a popup before unSign is called; on success
 * UserBusinessOld reloads the user info, and its refreshUserModel callback redraws the view, which
 * is also redrawn and reloaded on every resume.
 */
package com.ixtarex.bike.module;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ixtarex.bike.R;
import com.ixtarex.bike.businessold.SignBusinessOld;
import com.ixtarex.bike.businessold.UserBusinessOld;
import com.ixtarex.bike.interfaces.ISignView;
import com.ixtarex.bike.interfaces.IUserView;
import com.ixtarex.bike.util.Constants;
import com.ixtarex.bike.util.StringUtils;
import com.ixtarex.bike.util.ToastUtils;
import com.ixtarex.bike.view.RefundPopupWindow;
import com.ixtarex.bike.wxapi.WXPayEntryActivity;

public class WalletActivity extends BaseActivity implements ISignView, IUserView {

    /**
     * Both business objects receive this activity as context and as the callback interface it
     * implements.
     */
    private SignBusinessOld signBusinessOld;
    private UserBusinessOld userBusinessOld;
    private TextView balance;
    private TextView rechargeType;
    private TextView tip;
    /**
     * Optional type extra handed on to the payment screen; when it is absent, recharge uses
     * INTENT_TYPE_RECHARGE.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        init();
    }

    private void init() {
        setTitle(getString(R.string.my_wallet),getString(R.string.my_wallet_detail));

        signBusinessOld = new SignBusinessOld(this,this);
        userBusinessOld = new UserBusinessOld(this,this);

        balance = (TextView) findViewById(R.id.wallet_balance);
        rechargeType = (TextView) findViewById(R.id.wallet_rechargeType);
        tip = (TextView) findViewById(R.id.wallet_tip);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            type = bundle.getString("type");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cached model is drawn at once; the server's values (after a ride, for example)
        // follow in refreshUserModel.
        initTipView();
        userBusinessOld.queryUserInfo();
    }

    private void initTipView() {
        if(Constants.userModel != null){
            String money = Constants.userModel.getBalance();
            if(StringUtils.isNotBlank(money)){
                // For example, "100" shows as 1.0 and "1250" as 12.5.
                double balanceMoney = Double.parseDouble(money) / 100.0;
                balance.setText(""+balanceMoney);
            }

            String signStatus = Constants.userModel.getSignStatus();
            // Only sign status "1" counts as signed; any other value, null included, falls to the
            // deposit payment prompt.
            if("1".equals(signStatus)){
                // A blank or "0" deposit hides the deposit line even for a signed user.
                if(StringUtils.isBlank(Constants.userModel.getDeposit()) || "0".equals(Constants.userModel.getDeposit())){
                    findViewById(R.id.wallet_depositTip).setVisibility(View.GONE);
                }else{
                    findViewById(R.id.wallet_depositTip).setVisibility(View.VISIBLE);
                    rechargeType.setText("押金退款");
                    String deposit = Constants.userModel.getDeposit();
                    if(StringUtils.isNotBlank(deposit)){
                        double depositMoney = Double.parseDouble(deposit) / 100.0;
                        tip.setText("押金"+depositMoney+"元");
                    }
                }
            }else{
                findViewById(R.id.wallet_depositTip).setVisibility(View.GONE);
                rechargeType.setText("押金充值");
                tip.setText(getString(R.string.to_recharge_tip));
            }
        }
    }

    /**
     * 充值
     * @param view
     */
    public void recharge(View view){
        if(Constants.userModel != null){
            // Recharging needs sign status "1"; otherwise the dialog offers to start the deposit
            // flow instead.
            if("1".equals(Constants.userModel.getSignStatus())){
                Intent intent = new Intent(WalletActivity.this, WXPayEntryActivity.class);
                if(type != null){
                    intent.putExtra("type",type);
                }else{
                    intent.putExtra("type", Constants.INTENT_TYPE_RECHARGE);
                }

                startActivity(intent);
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("你还未充押金");
                builder.setPositiveButton("充押金", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deposit(null);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        }else {
            // Without a user model, the login screen replaces this one.
            startActivity(new Intent(this,LoginActivity.class));
            finish();
        }

    }
    /**
     * 押金
     * @param view
     */
    public void deposit(View view){
        if(Constants.userModel != null){
            String signStatus = Constants.userModel.getSignStatus();
            // For a signed user this action becomes a refund, matching the refund label set in
            // initTipView.
            if("1".equals(signStatus)){
                refund();
            }else{
                if(StringUtils.isBlank(Constants.cityCode)){
                    ToastUtils.showToastLong("获取定位信息失败，请先定位");
                    return;
                }

                String cityCode = Constants.cityCode;
                // A four-character city code loses its first character, so "0123" is sent as
                // "123"; codes of other lengths are sent as they are.
                if(cityCode.length() == 4){
                    cityCode = cityCode.substring(1,4);
                }
                // dismissLoading is the callback that closes this dialog.
                showProgressDialog();
                signBusinessOld.getDeposit(cityCode);
            }
        }else{
            ToastUtils.showToastShort("请重新登录");
        }
    }

    @Override
    public void setDeposit(String deposit) {
        Intent intent = new Intent(WalletActivity.this, WXPayEntryActivity.class);
        intent.putExtra("type",Constants.INTENT_TYPE_RECHARGE_DEPOSIT);
        intent.putExtra("value",deposit);
        startActivity(intent);
    }

    private void refund() {
        final RefundPopupWindow popupWindow = new RefundPopupWindow(this);
        popupWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result of unSign arrives in unSignSucc or unSignFail.
                showProgressDialog();
                signBusinessOld.unSign();

                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(getRootView(this), Gravity.CENTER,0,0);
    }

    @Override
    public void dismissLoading() {
        dismissProgressDialog();
    }

    @Override
    public void signSucc() {
    }

    @Override
    public void unSignSucc() {
        // A progress dialog covers the user-info reload, and refreshUserModel then redraws the
        // wallet.
        showProgressDialog();
        ToastUtils.showToastLong("押金退款成功");
        userBusinessOld.queryUserInfo();
    }

    @Override
    public void unSignFail() {
        // A failed refund opens RefundDepositActivity rather than showing an error here.
        startActivity(new Intent(this,RefundDepositActivity.class));
    }

    @Override
    public void refreshUserModel() {
        initTipView();
    }
    @Override
    public void onMoreClicked(View view) {
        super.onMoreClicked(view);
        startActivity(new Intent(this,WalletDetailActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void back(View view) {
        super.back(view);
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes this screen.
        finish();
    }
}
