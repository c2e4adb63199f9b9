/*
 * Test screen whose button starts a payment through PayBusinessOld; every IRechargeView callback
 * is empty, so any result is ignored.
 */
package com.ixtarex.bike.module;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.ixtarex.bike.R;
import com.ixtarex.bike.businessold.PayBusinessOld;
import com.ixtarex.bike.interfaces.IRechargeView;

public class TestActivity extends Activity implements IRechargeView {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

    }

    /**
     * Each tap creates a new PayBusinessOld, with this activity as both context and view, and
     * passes the literal arguments as they stand.
     */
    public void test(View v){
        new PayBusinessOld(this, this).pay("4", 10000);
    }

    @Override
    public void setDeposit(String money) {

    }

    @Override
    public void wcPay(String json) {

    }

    @Override
    public void onPayFinished() {

    }

    @Override
    public void dismissLoading() {

    }
}
