/*
 * Collects a name and an ID number, checks them locally, then passes them with a city code to
 * AuthBusinessOld, which reports back through the IAuthView callbacks. On success the shared
 * Constants.userModel and the local database are updated. The next screen depends on the returned
 * status: "1" goes back to a new MainActivity, and anything else continues to the deposit recharge
 * in WalletActivity. Leaving by the back button or the title back control reopens MainActivity.
 */
package com.ixtarex.bike.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixtarex.bike.R;
import com.ixtarex.bike.businessold.AuthBusinessOld;
import com.ixtarex.bike.interfaces.IAuthView;
import com.ixtarex.bike.util.Constants;
import com.ixtarex.bike.util.DBManagerOld;
import com.ixtarex.bike.util.StringUtils;
import com.ixtarex.bike.util.ToastUtils;
import com.ixtarex.bike.util.Utils;

public class AuthenticationActivity extends BaseActivity implements IAuthView {
	
	private EditText name;
	private EditText certNum; //身份证号
	private AuthBusinessOld authBusinessOld;
	private final String TAG = "AuthenticationActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth);
		setTitle("身份认证", "");
		init();
	}

	private void init(){
		name = (EditText) findViewById(R.id.auth_name);
		certNum = (EditText) findViewById(R.id.auth_certNum);

		authBusinessOld = new AuthBusinessOld(this, this);
	}
	
	public void auth(View view){
		String strName = name.getText().toString();
		String strCertNum = certNum.getText().toString();
		if(StringUtils.isBlank(strName)){
			ToastUtils.showToastShort("请输入姓名");
			return;
		}
		// Utils.IDCardValidate returns an error message, so a blank result means the number
		// passed.
		String tips = Utils.IDCardValidate(strCertNum);
		if(StringUtils.isNotBlank(tips)){
			ToastUtils.showToastShort(tips);
			return;
		}
		showProgressDialog();
		
		// The city code defaults to "000" when there is no location; a four-character code keeps
		// its last three, so "0571" becomes "571".
		String cityCode  = "000";
		if(MainActivity.myLocation != null)
		{
			cityCode = MainActivity.myLocation.getCityCode();
			if (cityCode.length() == 4) {
				cityCode = cityCode.substring(1, 4);
			}

		}
		authBusinessOld.auth(strName, strCertNum, cityCode);
	}

	@Override
	public void authSucc(String authStatus) {
		// Name and number are read from the fields again here, so they are whatever the fields
		// hold when the callback arrives.
		Constants.userModel.setCertType("00");
		Constants.userModel.setCertId(certNum.getText().toString());
		Constants.userModel.setCusName(name.getText().toString());
		ToastUtils.showToastShort("认证成功");
		if("1".equals(authStatus)){
			Constants.userModel.setSignStatus(authStatus);
			new DBManagerOld(this).updateUserInfo(Constants.userModel);
			finishAllActivities();
			startActivity(new Intent(this, MainActivity.class));
		}else{
            // The non-"1" branch still saves the certificate details before moving on to the
            // deposit screen.
            new DBManagerOld(this).updateUserInfo(Constants.userModel);

        	Intent intent = new Intent(this, WalletActivity.class);
	        intent.putExtra("type", Constants.INTENT_TYPE_RECHARGE_DEPOSIT_AUTH);
	        startActivity(intent);
	        finish();
		}
	}

	@Override
	public void authFailed(String tips) {
		ToastUtils.showToastShort(tips);
	}

	@Override
	public void dismissLoading() {
		dismissProgressDialog();
	}
	  
	@Override
	public void back(View view) {
		super.back(view);
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
    }
    
    @Override   
    public void onBackPressed() {
    	finish();
    	Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
    }
    
    public void noCertAuth(View view){
    	
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	authBusinessOld.onDestroy();
    }
}
