/*
 * Runs the withdrawal screen for the user's red-envelope balance, paying out by WeChat, a bank
 * card or a second account type picked in a spinner. BonusBusiness does the network work and
 * reports back through the IBonusView callbacks: onFetchJudge with saved payout details,
 * sendCode(String) after a code request, onOpenid and onFetchSucc. Non-WeChat payouts call extract
 * directly from confirm. For WeChat, confirm sends an auth request and the reply comes back
 * through handleIntent in init or onNewIntent into onResp. onResp asks for the openid, and
 * onOpenid then calls extract. A Handler-driven runnable counts down before another code can be
 * sent.
 */
package com.ixtarex.bike.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixtarex.bike.R;
import com.ixtarex.bike.businessold.BonusBusiness;
import com.ixtarex.bike.interfaces.IBonusView;
import com.ixtarex.bike.modelold.FetchJudge;
import com.ixtarex.bike.module.BaseActivity;
import com.ixtarex.bike.util.Constants;
import com.ixtarex.bike.util.Logs;
import com.ixtarex.bike.util.SharedPreferencesUtils;
import com.ixtarex.bike.util.StringUtils;
import com.ixtarex.bike.util.ToastUtils;
import com.ixtarex.bike.util.Utils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;

/**
 * @category 获取OpenId >>>用户信息验证 >>> 获取验证码 >>> 提现 
 */
public class WXEntryActivity extends BaseActivity implements IBonusView,IWXAPIEventHandler{
	
	private TextView balance, accTitle,nameTitle,sendCode;
	private EditText acc,name,code;
	private BonusBusiness bonusBusiness;
	private IWXAPI iwxapi;
	/**
	 * Payout method code passed to extract: "3" for spinner position 0, "6" for position 1 and "2"
	 * for position 2, set only by initView.
	 */
	private String type;
	private Spinner spinner;
	/**
	 * Saved payout details from the server; initView fills the name and account fields from it
	 * only once it is non-null.
	 */
	private FetchJudge fetchJudge;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_extract_detail);
		init();
	}
	
	private void init(){
		setTitle("提现", "");
		
		bonusBusiness = new BonusBusiness(this,this);
		balance = (TextView) findViewById(R.id.extract_detail_balance);
		acc = (EditText) findViewById(R.id.extract_detail_account);
		accTitle = (TextView) findViewById(R.id.extract_detail_accountTitle);
		name = (EditText) findViewById(R.id.extract_detail_name);
		nameTitle = (TextView) findViewById(R.id.extract_detail_nameTitle);
		code = (EditText) findViewById(R.id.extract_detail_code);
		sendCode = (TextView) findViewById(R.id.extract_detail_sendCode);
		
		spinner = (Spinner) findViewById(R.id.extract_spinner);
		// Positions in this array are the ones initView maps to payout codes, so changing the
		// array order changes which code is sent.
		final String[] payArr = getResources().getStringArray(R.array.pay_type);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.item_text, payArr);
		adapter.setDropDownViewResource(R.layout.item_text);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						initView(position);
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		// The balance is stored in cents; for example "1234" parses to 1234.0 and is shown as
		// 12.34, while 5 is shown as 0.05. If parsing fails, the balance view is left unchanged.
		String redEnvelope = Constants.userModel.getRedEnvelope();
		if(StringUtils.isNotBlank(redEnvelope)){
			try {
				double balanceNum = Double.parseDouble(redEnvelope);
				DecimalFormat format = new DecimalFormat("######0.00");
				balance.setText(format.format(balanceNum/100));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// Passes the launch intent to the SDK so a WeChat response that started this activity
		// reaches onResp.
		iwxapi.handleIntent(getIntent(), this);
		if (!iwxapi.isWXAppInstalled()) {
			Logs.i(TAG, "wechat not installed");
		}
		iwxapi.registerApp("YOUR_WECHAT_APP_ID");
		
		// The dialog stays up until BonusBusiness calls dismissLoading.
		showProgressDialog();
		bonusBusiness.fetchJudge();
	}
	
	private void initView(int position){
		if(position == 2){//微信
			type = "2";
			accTitle.setText("微信号");
			nameTitle.setText("微信名称");
			acc.setHint("微信手机");
			name.setHint("微信名称");
			// The WeChat payout identifies the user by openid and sends an empty account, so the
			// account row is hidden.
			findViewById(R.id.extract_detail_accContent).setVisibility(View.GONE);
			if(fetchJudge != null){
				name.setText(fetchJudge.getWxName());
			}
			
		}else if(position == 0){//支付宝
			type = "3";
			accTitle.setText("支付宝账户");
			nameTitle.setText("实名认证");
			acc.setHint("支付宝账户名");
			name.setHint("支付宝认证真实名字");
			findViewById(R.id.extract_detail_accContent).setVisibility(View.VISIBLE);
			if(fetchJudge != null){
				name.setText(fetchJudge.getAlipayName());
				acc.setText(fetchJudge.getAlipayAcct());
			}
		}else if(position == 1){//银行卡
			type = "6";
			accTitle.setText("银行卡账号");
			nameTitle.setText("开户名");
			acc.setHint("储蓄卡卡号");
			name.setHint("储蓄卡开户名");
			findViewById(R.id.extract_detail_accContent).setVisibility(View.VISIBLE);
			if(fetchJudge != null){
				name.setText(fetchJudge.getBankName());
				acc.setText(fetchJudge.getBankAcct());
			}
		}
	}
	
	/**
	 * @category 发送验证码
	 * @param view
	 */
	public void sendCode(View view){
		showProgressDialog();
		SharedPreferencesUtils spUtils = new SharedPreferencesUtils(this);
		// Sends the code to the last account stored in preferences; the result arrives in
		// sendCode(String).
		bonusBusiness.sendCodeExtract(spUtils.getLastAccount());
	}
	
	/**
	 * @category 提交申请
	 * @param view
	 */
	public void confirm(View view){
		String nameStr = name.getText().toString();
		if(StringUtils.isBlank(nameStr)){
			ToastUtils.showToastShort("请输入"+nameTitle.getText().toString());
			return;
		}
		String codeStr = code.getText().toString();
		if(StringUtils.isBlank(codeStr)){
			ToastUtils.showToastShort("请输入验证码");
			return;
		}
		// The WeChat path skips the account check and only asks for authorization; the withdrawal
		// is sent later from onOpenid.
		if("2".equals(type)){//微信
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = System.currentTimeMillis()+"";
			iwxapi.sendReq(req);
		}else{
			String accStr = acc.getText().toString();
			if(StringUtils.isBlank(accStr)){
				ToastUtils.showToastShort("请输入"+accTitle.getText().toString());
				return;
			}
			if("6".equals(type) && !Utils.checkBankCard(accStr)){
				ToastUtils.showToastShort("银行卡格式错误");
				return;
			}
			// Withdraws the whole red-envelope balance, with no openid.
			bonusBusiness.extract(type, nameStr, accStr, Constants.userModel.getRedEnvelope(),"",codeStr);
		}
	}
	
	@Override
	public void dismissLoading() {
		dismissProgressDialog();
	}

	@Override
	public void onFetchJudge(FetchJudge fetchJudge) {
		if(fetchJudge != null){
			this.fetchJudge = fetchJudge;
			// Applies the position-0 labels and prefill using the new details.
			initView(0);
		}
	}
	
	@Override
	public void onOpenid(String openid) {
		// Reads the name and code as they are when the openid arrives, with an empty account.
		bonusBusiness.extract(type, name.getText().toString(), "", Constants.userModel.getRedEnvelope(),openid,code.getText().toString());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest one.
		setIntent(intent);
		iwxapi.handleIntent(intent, this);
	}
	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only code 0 counts as success, and the cast expects an auth response. A denied
		// authorization is ignored silently, and any other error shows a toast.
		if(resp.errCode == 0){
			String authCode = ((SendAuth.Resp)resp).code;
			// Exchanges the one-time auth code through WeChat's OAuth token endpoint; getOpenId
			// reports the resulting openid to onOpenid.
			String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code="+authCode+"&grant_type=authorization_code";
			showProgressDialog();
			bonusBusiness.getOpenId(url);
		}else if(resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED){
		}else{
			ToastUtils.showToastShort("获取微信授权失败");
		}
	}

	@Override
	public void onFetchSucc() {
		ToastUtils.showToastShort("提现申请成功");
		Intent intent = new Intent();
		intent.putExtra("result", "ok");
		setResult(RESULT_OK,intent);
		finish();
	}
	
	/**
	 * Seconds left before a code can be requested again.
	 */
	private int countValue = 0;
	
	private Handler handler = new Handler();
	
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// Runs once a second. After startCountDown(60) the label reads 60, then 59 and so on,
			// and on the 60th run it reaches 0 and the button is restored.
			countValue--;
			if(countValue <= 0){
				sendCode.setTextColor(getResources().getColor(R.color.bg_green));
				sendCode.setText(getString(R.string.send_code));
				sendCode.setClickable(true);
			}else{
				sendCode.setText("再次发送("+countValue+" s)");
				handler.postDelayed(this, 1000);
			}
		}
	};
	@Override
	public void sendCode(String msg) {
		dismissProgressDialog();
		// A blank message means the code was sent; anything else is shown as the error.
		if(StringUtils.isBlank(msg)){
			ToastUtils.showToastShort("验证码发送成功");
			startCountDown(60);
		}else{
			ToastUtils.showToastShort(msg);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops a pending tick so it cannot update views after the activity is destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	/**
	 * 开启倒计时
	 * @param countDown
	 */
	public void startCountDown(int countDown){
		this.countValue = countDown;
		sendCode.setTextColor(getResources().getColor(R.color.gray_light));
		sendCode.setText("再次发送("+countValue+" s)");
		sendCode.setClickable(false);
		// Removing first prevents two chains running together, which would count down twice per
		// second.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 1000);
	}
}
