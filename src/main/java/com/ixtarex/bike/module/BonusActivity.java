/*
 * Shows the user's red-packet balance from Constants.userModel: first the cached value, then again
 * after UserBusinessOld reports fresh data through refreshUserModel. The stored amount is in
 * hundredths and is shown with two decimals. Withdrawal goes through WXEntryActivity with request
 * code 1, and an "ok" result sets both the display and the cached model to zero. Other buttons
 * open WebViewActivity pages or the detail list.
 */
package com.ixtarex.bike.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtarex.bike.R;
import com.ixtarex.bike.businessold.UserBusinessOld;
import com.ixtarex.bike.interfaces.IUserView;
import com.ixtarex.bike.util.Constants;
import com.ixtarex.bike.util.StringUtils;
import com.ixtarex.bike.util.ToastUtils;
import com.ixtarex.bike.wxapi.WXEntryActivity;

import java.text.DecimalFormat;

public class BonusActivity extends BaseActivity implements IUserView {
	
	private TextView total;
	private UserBusinessOld userBusinessOld;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bonus);
		init();
	}
	
	private void init(){
		setTitle("我的红包", "红包明细");
		total = (TextView) findViewById(R.id.bonus_total);
		refreshUserModel();
		// The server's amount (a ride's red packet included) replaces the cached one.
		userBusinessOld = new UserBusinessOld(this, this);
		userBusinessOld.queryUserInfo();
	}

	@Override
	public void refreshUserModel() {
		if(Constants.userModel != null){
			String money = Constants.userModel.getRedEnvelope();
			if(StringUtils.isNotBlank(money)){
				try {
					// For example "1234" parses to 1234.0 and shows as "12.34"; a value that does
					// not parse is logged and leaves the text unchanged.
					double doubleMoney = Double.parseDouble(money);
		    		DecimalFormat df = new DecimalFormat("######0.00");
		    		total.setText(df.format(doubleMoney / 100));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void dismissLoading() {
	}

	/**
	 * Reads the amount from the displayed text, so it must stay numeric; withdrawal needs at
	 * least 10 yuan.
	 */
	public void extract(View view){
		String money = total.getText().toString();
		try {
			// Parsed with the same pattern and locale that formatted it.
			if(new DecimalFormat("######0.00").parse(money).doubleValue() >= 10){
				startActivityForResult(new Intent(this, WXEntryActivity.class), 1);
			}else{
				ToastUtils.showToastShort("提现金额不足");
			}
		} catch (Exception e) {
			// An amount that does not parse is only logged, and no toast appears.
			e.printStackTrace();
		}

	}
	
	public void raiders(View view){
		Intent intent = new Intent(this, WebViewActivity.class);
		// The type extra selects which page WebViewActivity loads; raiders passes "6" and qa
		// passes "7".
		intent.putExtra("type", "6");
		startActivity(intent);
	}
	
	public void qa(View view){
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("type", "7");
		startActivity(intent);
	}
	  
    @Override
	public void onMoreClicked(View view) {
		super.onMoreClicked(view);
		startActivity(new Intent(this, BonusDetailActivity.class));
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

    	if(requestCode == 1){
    		if(data != null){
				Bundle bundle = data.getExtras();
				if(bundle != null){
					String result = bundle.getString("result");
					if("ok".equals(result)){
						// Display and cached model are cleared together, so a later
						// refreshUserModel also shows zero until the server reports another
						// amount.
						total.setText("0");
						Constants.userModel.setRedEnvelope("0");
					}
				}
			}
    	}
    }
    
}
