/*
 * Runs the screen for paying a balance recharge, a deposit or a package, and also receives WeChat
 * Pay results. The intent extra "type" picks the mode and labels, and three radio buttons pick the
 * payment method. recharge converts the typed amount to cents and hands it to PayBusinessOld. When
 * the business layer returns a WeChat order as JSON through wcPay, a PayReq is built and sent. The
 * result comes back into onResp through handleIntent in onCreate or onNewIntent. Results from
 * other payment screens arrive in onActivityResult. A successful payment opens PayResultActivity
 * and finishes this screen.
 */
package com.ixtarex.bike.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixtarex.bike.R;
import com.ixtarex.bike.businessold.PayBusinessOld;
import com.ixtarex.bike.interfaces.IRechargeView;
import com.ixtarex.bike.module.BaseActivity;
import com.ixtarex.bike.module.MainActivity;
import com.ixtarex.bike.module.PayResultActivity;
import com.ixtarex.bike.util.Constants;
import com.ixtarex.bike.util.Logs;
import com.ixtarex.bike.util.StringUtils;
import com.ixtarex.bike.util.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * @category 微信支付回调
 */
public class WXPayEntryActivity extends BaseActivity  implements
		CompoundButton.OnCheckedChangeListener,IRechargeView, IWXAPIEventHandler{

	/**
	 * Holds the raw order JSON most recently given to wxPayPlugin.
	 */
	String tn = "";
	/**
	 * 充值类型  银联 / 微信 / 支付宝
	 */
	private LinearLayout rechargeType;
	private RadioButton rbUnion, rbWechat, rbAli;
	private TextView rechargeTitle, signType;
	private EditText deposit;
	private PayBusinessOld payBusiness;
	/**
	 * Mode taken from the launch extras; it stays null when the intent has no extras, and onResp
	 * then sends the user to MainActivity.
	 */
	private String type;
	private IWXAPI iwxapi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		payBusiness = new PayBusinessOld(this, this);
		init();
		iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// Delivers any WeChat Pay response carried by the launch intent to onResp.
		iwxapi.handleIntent(getIntent(), this);
		
		if (!iwxapi.isWXAppInstalled()) {
			Logs.i(TAG, "wechat not installed");
		}

		iwxapi.registerApp("YOUR_WECHAT_APP_ID");
	}

	public void init() { 
		rechargeType = (LinearLayout) findViewById(R.id.recharge_rechargeType);
		rbUnion = (RadioButton) findViewById(R.id.recharge_rbUnion);
		rbWechat = (RadioButton) findViewById(R.id.recharge_rbWechat);
		rbAli = (RadioButton) findViewById(R.id.recharge_rbAli);
		rechargeTitle = (TextView) findViewById(R.id.recharge_rechargeTitle);
		deposit = (EditText) findViewById(R.id.recharge_deposit);
		signType = (TextView) findViewById(R.id.recharge_signType);
		TextView tip2 = (TextView) findViewById(R.id.recharge_tip2);

		rbUnion.setOnCheckedChangeListener(this);
		rbWechat.setOnCheckedChangeListener(this);
		rbAli.setOnCheckedChangeListener(this);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			type = extras.getString("type");
			if (Constants.INTENT_TYPE_RECHARGE.equals(type)) {
				setTitle(getString(R.string.recharge),"");
				rechargeTitle.setText(getString(R.string.pay_recharge));
				tip2.setText(getString(R.string.deposit_tip2));
				tip2.setTextColor(getResources().getColor(R.color.red));
				rechargeType.setVisibility(View.GONE);
			} else if (Constants.INTENT_TYPE_RECHARGE_DEPOSIT.equals(type)
					|| Constants.INTENT_TYPE_RECHARGE_DEPOSIT_AUTH
							.equals(type)) {
				setTitle(getString(R.string.deposit),"");
				deposit.setFocusable(false);
				String value = extras.getString("value");
				if (StringUtils.isNotBlank(value)) {
					// The value is in cents, and integer division drops the fraction; for example
					// "19950" shows as 199.
					int depositCents = Integer.parseInt(value);
					deposit.setText("" + (depositCents / 100));
				}
				rechargeTitle.setText(getString(R.string.pay_deposit));
			} else if (Constants.INTENT_TYPE_RECHARGE_PACKAGE.equals(type)) {
				setTitle(getString(R.string.bike_package),"");
				deposit.setFocusable(false);
				rechargeTitle.setText(getString(R.string.pay_package));
				signType.setText(getString(R.string.bike_package));
			}
		}
		// Setting this fires onCheckedChanged, so the union option starts as the selected method.
		rbUnion.setChecked(true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Clears all three buttons, then re-checks the one that reported being checked.
		rbUnion.setChecked(false);
		rbWechat.setChecked(false);
		rbAli.setChecked(false);
		if (isChecked) {
			buttonView.setChecked(true);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		iwxapi.handleIntent(intent, this);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void setDeposit(String value) {
		// Shows a cent amount in whole units by integer division, for example "500" becomes 5.
		if (StringUtils.isNotBlank(value)) {
			int depositCents = Integer.parseInt(value);
			deposit.setText("" + depositCents / 100);
		}
	}

	@Override
	public void wcPay(String resultData) {
		wxPayPlugin(resultData);
	}
	
	/**
	 * wx pay
	 * @param resultData
	 */
	private void wxPayPlugin(String resultData){

		try {
			tn = resultData;
			// Every field below is read with getString, so a missing key throws, the catch shows a
			// toast and no request is sent.
			JSONObject json = new JSONObject(tn);
			
			PayReq request = new PayReq();
			
			request.appId = json.getString("appid");
			request.partnerId = json.getString("partnerid");
			request.prepayId = json.getString("prepayid");
			request.nonceStr = json.getString("noncestr");
			request.timeStamp = json.getString("timestamp");
			request.packageValue = json.getString("package");
			request.sign = json.getString("sign");
			request.extData = "app data"; // optional
			
			iwxapi.sendReq(request);

		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showToastLong("pay failed");
		}
	}
	 
	 /**
     * build transaction
     * @return
     */
    @SuppressWarnings("unused")
	private String buildTransaction(final String type) {
        // Returns the current milliseconds, prefixed by type when type is not null, for example
        // "pay" followed by the timestamp.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
	
	public void recharge(View view) {
		String amountStr = deposit.getText().toString();
		if (StringUtils.isBlank(amountStr)) {
			ToastUtils.showToastShort("请输入金额");
			return;
		}
		showProgressDialog();
		String payType = ""; // 支付方式     2微信支付3支付宝４银联支付       
		if (rbUnion.isChecked()) {
			payType = "4";
		}else if(rbWechat.isChecked()){
			payType = "2";
		} else {
			payType = "3";
		}
		if(type.equals(Constants.INTENT_TYPE_RECHARGE)){
			// Converts to rounded cents; for example "12.345" gives 1234.5, which rounds to 1235.
			payBusiness.pay(payType, (int) Math.round(Double.parseDouble(amountStr)*100));
		}else{
			// Falls back to "0000" without a location; a four-character city code keeps its last
			// three characters, so "0571" becomes "571".
			String cityCode = "0000";
			if(MainActivity.myLocation != null){
				cityCode = Constants.cityCode;
				if(cityCode.length() == 4)
					cityCode = cityCode.substring(1,4);
			}
			// Passes the cent amount as a double, without rounding.
			payBusiness.payDeposit(payType, Double.parseDouble(amountStr)*100,cityCode);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Only a "success" value for "pay_result" calls onPayFinished; "fail" and "cancel" just
		// set the toast text.
		if(data == null || data.getExtras() == null)return;
		String msg = "";
		String payResult = data.getExtras().getString("pay_result");
		if ("success".equals(payResult)) {
			if(data.hasExtra("result_data")) {
				data.getExtras().getString("result_data");
			}
			onPayFinished();
			msg = "支付成功";
		} else if ("fail".equals(payResult)) {
			msg = "支付失败";
		} else if ("cancel".equals(payResult)) {
			msg = "用户取消了支付";
		}
		
		ToastUtils.showToastShort(msg);
	}
	
	

	@Override
	public void onMoreClicked(View view) {
		super.onMoreClicked(view);
	}

	@Override
	public void dismissLoading() {
		dismissProgressDialog();
	}

	@Override
	public void onPayFinished() {
		Intent intent = new Intent(this, PayResultActivity.class);
		// Hands the amount text to the result screen as "value".
		intent.putExtra("value", deposit.getText().toString());
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		payBusiness.onDestroy();
	}
	
	@Override
	public void onReq(BaseReq req) {
		
	}
	
	@Override
	public void onResp(BaseResp resp) {
		// Without a mode there is no screen state to report into, so the activity closes and
		// MainActivity opens.
		if(type == null){
			finish();
			startActivity(new Intent(this, MainActivity.class));
			return ;
		}
		// Only pay responses are handled. By SDK error codes, 0 is success, -2 is user cancel, and
		// -1, -3, -4 and -5 are failures; any other code shows an empty message.
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
			String msg = "";
			if(resp.errCode == -2){
				msg = "用户取消了支付";
				Logs.i(TAG, "PayEntryActivity--onResp--用户取消");
			}else if(resp.errCode == 0){
				msg = "支付成功！";
				// This finishes the activity before the toast below is shown.
				onPayFinished();
				Logs.i(TAG, "PayEntryActivity--onResp--支付成功！");
			}else if(resp.errCode == -3){
				msg = "支付失败";
				Logs.i(TAG, "WXPayEntryActivity--onResp--发送失败");
			}else if(resp.errCode == -4){
				msg = "支付失败";
				Logs.i(TAG, "WXPayEntryActivity--onResp--认证被否决");
			}else if(resp.errCode == -1){
				msg = "支付失败";
				Logs.i(TAG, "WXPayEntryActivity--onResp--一般错误");
			}else if(resp.errCode == -5){
				msg = "支付失败";
				Logs.i(TAG, "WXPayEntryActivity--onResp--不支持错误");
			}
			ToastUtils.showToastLong(msg);
		}
	}
	@Override
	public void back(View view) {
		// In deposit-auth mode, going back leads to MainActivity instead of the previous screen.
		if(Constants.INTENT_TYPE_RECHARGE_DEPOSIT_AUTH.equals(type)){
			finish();
			startActivity(new Intent(this, MainActivity.class));
		}else{
			super.back(view);
		}
	}
	@Override
	public void onBackPressed() {
		if(Constants.INTENT_TYPE_RECHARGE_DEPOSIT_AUTH.equals(type)){
			finish();
			startActivity(new Intent(this, MainActivity.class));
		}else{
			finish();
		}
	}
}
