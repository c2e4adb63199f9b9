/*
 * Fills the personal-info form from the logged-in user held in Constants.userModel. The
 * certificate field shows only a verified or unverified label, not the id itself. The phone field
 * falls back to the last account stored in shared preferences, and the name is copied as is.
 * Nothing in this class saves what the user types.
 */
package com.ixtarex.bike.module;

import android.os.Bundle;
import android.widget.EditText;

import com.ixtarex.bike.R;
import com.ixtarex.bike.util.Constants;
import com.ixtarex.bike.util.SharedPreferencesUtils;
import com.ixtarex.bike.util.StringUtils;

/**
 * 编辑信息
 */
public class PersonalActivity extends BaseActivity {
    private EditText name;
    private EditText phone;
    private EditText cert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);

        init();
    }

    private void init(){
        setTitle("编辑", "");
        name = (EditText) findViewById(R.id.personal_name);
        phone = (EditText) findViewById(R.id.personal_phone);
        cert = (EditText) findViewById(R.id.personal_cert);
        // With no user loaded, all three fields keep their layout contents.
        if (Constants.userModel != null){
            // A blank certificate id reads 未认证 and any other value reads 已认证.
            if (StringUtils.isBlank(Constants.userModel.getCertId())){
                cert.setText("未认证");
            } else {
                cert.setText("已认证");
            }
            String tel = Constants.userModel.getTelno();
            if (StringUtils.isNotBlank(tel)) {
                phone.setText(tel);
            } else {
                SharedPreferencesUtils utils = new SharedPreferencesUtils(this);
                phone.setText(utils.getLastAccount());
            }
            name.setText(Constants.userModel.getCusName());
        }
    }
}
