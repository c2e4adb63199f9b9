/*
 * Package list screen that only sets its title and, on forPackage, opens WXPayEntryActivity with
 * the "type" extra set to Constants.INTENT_TYPE_RECHARGE_PACKAGE.
 */
package com.ixtarex.bike.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixtarex.bike.R;
import com.ixtarex.bike.util.Constants;
import com.ixtarex.bike.wxapi.WXPayEntryActivity;

/**
 * 套餐列表
 * <p>
 * Package list screen; buying a package goes through the WeChat pay entry activity.
 */

public class PackageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package);
        init();
    }

    private void init(){
        setTitle(getString(R.string.bike_package),"");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The intent carries no package details; the type extra is its only content.
     */
    public void forPackage(View view){
        Intent intent = new Intent(this, WXPayEntryActivity.class);
        intent.putExtra("type",Constants.INTENT_TYPE_RECHARGE_PACKAGE);
        startActivity(intent);
    }
}
