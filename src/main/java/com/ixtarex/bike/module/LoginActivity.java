/*
 * Signs a user in by phone number and SMS code. The two button handlers check the input, show a
 * progress dialog and pass the request to LoginBusinessOld, built with this activity as its
 * ILoginView, whose callbacks then report back here. A code that is sent successfully starts a
 * countdown, driven by one Handler and one Runnable, that keeps the send button disabled. A
 * successful login returns RESULT_OK and closes the screen.
 */
package com.ixtarex.bike.module;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtarex.bike.R;
import com.ixtarex.bike.businessold.LoginBusinessOld;
import com.ixtarex.bike.interfaces.ILoginView;
import com.ixtarex.bike.util.StringUtils;
import com.ixtarex.bike.util.ToastUtils;

/**
 * 登录: phone number and SMS code through LoginBusinessOld; the send button counts down 60 s.
 */
public class LoginActivity extends BaseActivity implements ILoginView {

    private EditText phone;
    private EditText code;
    private TextView sendCode;
    private LoginBusinessOld loginBusinessOld;

    /**
     * Seconds left in the send-button countdown. startCountDown sets it, and each tick of runnable
     * lowers it by one.
     */
    private int countValue = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so each
     * tick updates the views on that thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("登录", "");
        phone = (EditText) findViewById(R.id.login_phone);
        code = (EditText) findViewById(R.id.login_code);
        sendCode = (TextView) findViewById(R.id.login_sendCode);
        loginBusinessOld = new LoginBusinessOld(this, this);
        // Fills in the account from the last login so a returning user only needs a new code.
        phone.setText(loginBusinessOld.getLastLoginAccount());
    }

    /** The number is refused before any request when blank or not 11 digits starting with 1. */
    private String getPhone() {
        String telno = phone.getText().toString().trim();
        // matches() tests the whole trimmed string, so it needs exactly 11 characters: a "1"
        // followed by ten digits. A 10-digit number, or one with a leading "+", is refused here.
        if (!telno.matches("1\\d{10}")) {
            ToastUtils.showToastShort("请输入正确的手机号");
            return null;
        }
        return telno;
    }

    public void sendCode(View view) {
        String telno = getPhone();
        if (telno == null) {
            return;
        }
        // The sendCode(String) callback dismisses this dialog whatever the outcome.
        showProgressDialog();
        loginBusinessOld.sendCodeOld(telno);
    }

    public void login(View view) {
        String telno = getPhone();
        if (telno == null) {
            return;
        }
        String verifyCode = code.getText().toString().trim();
        if (StringUtils.isBlank(verifyCode)) {
            ToastUtils.showToastShort("请输入验证码");
            return;
        }
        showProgressDialog();
        // onLoginSucc and onLoginFailed do not close this dialog; only dismissLoading does.
        loginBusinessOld.loginByCode(telno, verifyCode);
    }

    @Override
    public void sendCode(String msg) {
        dismissProgressDialog();
        // A blank message means the code was sent; any other text is an error and is shown as it
        // is.
        if (StringUtils.isBlank(msg)) {
            ToastUtils.showToastShort("验证码发送成功");
            startCountDown(60);
        } else {
            ToastUtils.showToastShort(msg);
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // After startCountDown(60) the label shows 60, and each second later it shows 59, 58
            // and so on. When the count reaches 0, the colour, the text and clicking are restored,
            // about 60 s after the start.
            countValue--;
            if (countValue <= 0) {
                sendCode.setTextColor(getResources().getColor(R.color.bg_green));
                sendCode.setText(getString(R.string.send_code));
                sendCode.setClickable(true);
            } else {
                sendCode.setText("再次发送(" + countValue + " s)");
                handler.postDelayed(this, 1000);
            }
        }
    };

    /** 开启倒计时 */
    private void startCountDown(int countDown) {
        countValue = countDown;
        sendCode.setTextColor(getResources().getColor(R.color.gray_light));
        sendCode.setText("再次发送(" + countValue + " s)");
        sendCode.setClickable(false);
        // Dropping any pending tick first keeps a single chain running; two chains would lower the
        // count twice each second.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 1000);
    }

    @Override
    public void onLoginSucc() {
        ToastUtils.showToastShort("登录成功");
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onLoginFailed(String msg) {
        ToastUtils.showToastShort(msg);
    }

    @Override
    public void dismissLoading() {
        dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A queued tick would otherwise run after destruction and touch the views of a finished
        // activity.
        handler.removeCallbacks(runnable);
        loginBusinessOld.onDestroy();
    }
}
