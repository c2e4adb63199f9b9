package com.ixtarex.bike.module;

import android.os.Bundle;

import com.ixtarex.bike.R;

/**
 * 客服中心
 */
public class ServiceCenterActivity extends BaseActivity {

    /**
     * init is never called here, so the title is not set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servicecenter);
    }

    private void init(){
        setTitle("客服中心", "");
    }
}
