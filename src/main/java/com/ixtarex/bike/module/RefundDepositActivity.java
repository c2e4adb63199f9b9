/*
 * Collects a bank card number for a refund after a timeout and submits it. confirm checks the
 * input, shows a progress dialog and calls RefundBusinessOld.refund. The business object answers
 * through IRefundView: dismissLoading hides the dialog, and onRefundSucc shows a toast, clears the
 * activity stack and opens MainActivity. onDestroy passes teardown on to the business object.
 */
package com.ixtarex.bike.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixtarex.bike.R;
import com.ixtarex.bike.businessold.RefundBusinessOld;
import com.ixtarex.bike.interfaces.IRefundView;
import com.ixtarex.bike.util.StringUtils;
import com.ixtarex.bike.util.ToastUtils;
import com.ixtarex.bike.util.Utils;

/**
 * 超时退款
 */
public class RefundDepositActivity extends BaseActivity implements IRefundView {
    private RefundBusinessOld refundBusinessOld;
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_refund_deposit);

        init();
    }

    private void init(){
        setTitle("超时退款", "");
        refundBusinessOld = new RefundBusinessOld(this, this);

        editText = (EditText) findViewById(R.id.refund_deposit_et);
    }

    /**
     * 校验银行卡号并提交退款
     * @param view
     */
    public void confirm(View view){
        String bankCard = editText.getText().toString();
        // Blank input gets the "enter your card" toast. A non-blank value that fails
        // Utils.checkBankCard gets the "enter a correct card" toast, and no request is sent.
        if (StringUtils.isNotBlank(bankCard)){
            if (!Utils.checkBankCard(bankCard)){
                ToastUtils.showToastShort("请输入正确的银行卡号");
                return;
            }

            showProgressDialog();
            refundBusinessOld.refund(bankCard);
        } else {
            ToastUtils.showToastShort("请输入您的银行卡号");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        refundBusinessOld.onDestroy();
    }

    @Override
    public void dismissLoading() {
        dismissProgressDialog();
    }

    @Override
    public void onRefundSucc() {
        ToastUtils.showToastLong("提交成功");
        finishAllActivities();
        startActivity(new Intent(this, MainActivity.class));
    }
}
