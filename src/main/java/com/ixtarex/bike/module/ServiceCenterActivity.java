/*
 * Shows the customer-service layout under its title; it has no other logic.
 */
package com.ixtarex.bike.module;

import android.os.Bundle;

import com.ixtarex.bike.R;

/**
 * 客服中心
 */
public class ServiceCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servicecenter);
        init();
    }

    private void init(){
        setTitle("客服中心", "");
    }
}
