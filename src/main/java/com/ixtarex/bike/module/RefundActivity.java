package com.ixtarex.bike.module;

import android.os.Bundle;
import android.view.View;

import com.ixtarex.bike.R;

/**
 * 退款结果
 * <p>
 * Result page with no logic beyond its title; confirm does nothing.
 */
public class RefundActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_refund);

        init();
    }

    private void init(){
        setTitle("退押金", "");
    }

    public void confirm(View view){
    }
}
