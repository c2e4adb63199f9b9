/*
 * Shows the summary after a bike is returned: fee, balance, ride time and discount, plus a
 * one-time bonus popup. init starts queryLastRecord and, when the "data" extra parses as a
 * BorrowRsp, shows its fee at once through setBalance. The record reply arrives in
 * loadLastRecordMsg, which fills balance, ride time and coupon. setBalance both shows a fee and
 * uploads the ride.
 */
package com.ixtarex.bike.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtarex.bike.R;
import com.ixtarex.bike.businessold.RidingBusinessOld;
import com.ixtarex.bike.interfaces.IBikeStatus;
import com.ixtarex.bike.modelold.BorrowRsp;
import com.ixtarex.bike.modelold.RecordInfo;
import com.ixtarex.bike.util.Logs;
import com.ixtarex.bike.util.ObjUtils;
import com.ixtarex.bike.util.SharedPreferencesUtils;
import com.ixtarex.bike.util.StringUtils;
import com.ixtarex.bike.util.TimerUtils;
import com.ixtarex.bike.view.BonusPopupWindow;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * 还车成功页面
 */
public class ResultActivity extends BaseActivity implements IBikeStatus {
    /**
     * Ride data parsed from the intent. It stays null when no "data" extra parses, which turns off
     * the bonus popup and lets the record reply supply the fee.
     */
    private BorrowRsp rsp;
    private TextView amount;
    private TextView total;
    private TextView mDiscountsAmount;
    private TextView mTvBalance;
    private TextView mTvRideTime;

    /**
     * The pattern ######0.00 keeps at least one integer digit and exactly two decimals, so 0.5
     * prints as 0.50 and 1234 as 1234.00.
     */
    private DecimalFormat decimalFormat;

    private RidingBusinessOld ridingBusinessOld;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        init();
    }

    private void init() {
        setTitle("骑行结束", "");

        amount = (TextView) findViewById(R.id.result_amount);
        total = (TextView) findViewById(R.id.result_total);
        mDiscountsAmount = (TextView) findViewById(R.id.tv_discounts_amount);
        mTvBalance = (TextView) findViewById(R.id.tv_balance);
        mTvRideTime = (TextView) findViewById(R.id.tv_ride_time);

        ridingBusinessOld = new RidingBusinessOld(this, this);

        // The last-record query starts before the intent data is read; its reply calls setBalance
        // and uploads the ride only when the intent brought no fee.
        showProgressDialog();
        ridingBusinessOld.queryLastRecord();

        SharedPreferencesUtils utils = new SharedPreferencesUtils(this);
        utils.setReturnFlag(true);

        Bundle bundle = getIntent().getExtras();
        decimalFormat = new DecimalFormat("######0.00");
        if (bundle != null) {
            String data = bundle.getString("data");
            if (StringUtils.isNotBlank(data)) {
                rsp = (BorrowRsp) ObjUtils.json2Obj(data, BorrowRsp.class);
                if (rsp != null) {
                    Logs.d("trace_resultactivity", "通过intent传递支付的金额");
                    setBalance(rsp.getTradeAmt(), rsp.getBorrowDate());
                }
            }
        }
    }

    @Override
    public void dismissLoading() {
        dismissProgressDialog();
    }

    @Override
    public void loadLastRecordMsg(RecordInfo info) {
        Logs.d("trace", "最后一笔借车" + info.toString());
        Logs.d("trace", info.getBalance());
        // A null balance skips the whole update, including ride time, coupon and the fallback fee.
        if (info.getBalance() != null) {
            // Amounts arrive in hundredths: a balance of "1250" is divided by 100 and shown as
            // 12.50元.
            mTvBalance.setText(decimalFormat.format(Float.parseFloat(info.getBalance()) / 100) + "元");
            Logs.d("trace", info.getLendtime());
            Logs.d("trace", info.getBorrowtime());
            try {
                if (info.getLendtime() != null && info.getBorrowtime() != null) {
                    // Both times are parsed in the yyyyMMddHHmmss form. Their difference is
                    // divided by 1000 and shown with the seconds unit, and only when both times
                    // are present.
                    long rideDuration = TimerUtils.stringToLong(info.getLendtime(), "yyyyMMddHHmmss") - TimerUtils.stringToLong(info.getBorrowtime(), "yyyyMMddHHmmss");
                    Logs.d("trace", "lendtime - borrowtime " + rideDuration);
                    mTvRideTime.setText(rideDuration / 1000 + "秒");
                }
                if (info.getCouponamount() != null) {
                    mDiscountsAmount.setText(decimalFormat.format(Float.parseFloat(info.getCouponamount()) / 100) + "元");
                }
            } catch (ParseException e) {
                // A time that fails to parse also skips the coupon line, because both sit in the
                // same try block.
                e.printStackTrace();
            }

            // A fee from the intent's ride data has already been shown and uploaded.
            if (rsp == null || StringUtils.isBlank(rsp.getTradeAmt()))
                setBalance(info.getTradeamount(), info.getBorrowtime());
        }
    }

    private void setBalance(String money, String date) {
        if (StringUtils.isNotBlank(money)) {
            // The fee is in hundredths: "350" becomes 3.50, shown bare in the amount view and with
            // 元 in the total.
            String payMoney = decimalFormat.format(Double.parseDouble(money) / 100);
            Logs.d("trace_ResultActivity", "骑行扣费：" + payMoney);
            amount.setText(payMoney);
            total.setText(payMoney + "元");

            // The upload runs only when a fee is shown, using the borrow date from whichever
            // source supplied that fee.
            ridingBusinessOld.uploadRidingInfo(date);
        }
    }

    public void rule(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("type", "3");
        startActivity(intent);
    }

    public void tripList(View view) {
        startActivity(new Intent(this, TripActivity.class));
        // Finishing here means back from the trip list does not return to this summary; wallet
        // does the same.
        finish();
    }

    public void wallet(View view) {
        startActivity(new Intent(this, WalletActivity.class));
        finish();
    }

    /**
     * Limits the bonus popup to one showing, since the window can gain focus more than once.
     */
    private boolean isShowBefore = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ridingBusinessOld.onDestroy();
    }

    @Override
    public void onBikeStatusChanged(String msg) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The popup needs a positive bonus in the intent's ride data. Waiting for focus means the
        // window is already on screen when the popup is placed at the centre of its root view.
        if (rsp != null && rsp.getRedMoney() > 0 && hasFocus && !isShowBefore) {
            isShowBefore = true;
            BonusPopupWindow popupWindow = new BonusPopupWindow(this);
            popupWindow.setBonusValue(rsp.getRedMoney());
            popupWindow.showAtLocation(getRootView(ResultActivity.this), Gravity.CENTER, 0,
                    0);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Closing the popup also closes this screen.
                    finish();
                }
            });
        }
    }
}
