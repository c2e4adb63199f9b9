/*
 * Shows the result of a top-up and refreshes the user's data. init puts the amount from the
 * "value" extra into the recharge_tip format. It then shows a progress dialog and asks
 * UserBusinessOld to query user info, and dismissLoading, the IUserView callback, hides that
 * dialog. confirm clears the activity stack and opens MainActivity.
 */
package com.ixtarex.bike.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtarex.bike.R;
import com.ixtarex.bike.businessold.UserBusinessOld;
import com.ixtarex.bike.interfaces.IUserView;
import com.ixtarex.bike.util.StringUtils;

/**
 * 充值结果页面
 */
public class PayResultActivity extends BaseActivity implements IUserView {
    private UserBusinessOld userBusinessOld;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_pay);

        init();
    }

    private void init(){
        userBusinessOld = new UserBusinessOld(this, this);
        setTitle("充值", "");
        TextView tvValue = (TextView) findViewById(R.id.pay_result_value);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            String recharge = bundle.getString("value");
            // A missing or blank amount leaves the text view with whatever the layout gives it.
            if (StringUtils.isNotBlank(recharge)){
                tvValue.setText(String.format(getString(R.string.recharge_tip),recharge));
            }
        }

        showProgressDialog();
        userBusinessOld.queryUserInfo();
    }

    @Override
    public void dismissLoading() {
        dismissProgressDialog();
    }

    @Override
    public void refreshUserModel() {

    }

    public void confirm(View view){
        finishAllActivities();
        startActivity(new Intent(this, MainActivity.class));
    }
}
