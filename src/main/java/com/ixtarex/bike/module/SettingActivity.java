package com.ixtarex.bike.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixtarex.bike.R;

/**
 * 设置页面
 * <p>
 * The three agreement handlers do nothing; only contactUs opens a screen.
 */
public class SettingActivity extends BaseActivity {
    private final String TAG = "SettingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        init();
    }

    private void init(){
        setTitle(getString(R.string.setting), "");
    }

    /**
     * 用户使用协议
     * @param view
     */
    public void userAgreement(View view){

    }

    /**
     * 押金协议
     * @param view
     */
    public void depositAgreement(View view){

    }

    /**
     * 充值协议
     * @param view
     */
    public void rechargeAgreement(View view){

    }

    /**
     * 联系我们
     * @param view
     */
    public void contactUs(View view){
        startActivity(new Intent(this, ContactUsActivity.class));
    }


}
