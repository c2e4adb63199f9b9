/*
 * Shows the activity list from the shared Constants.bannerItems in a list view under a fixed
 * title; the empty-state tip stays visible only while that list is null.
 */
package com.ixtarex.bike.module;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ixtarex.bike.R;
import com.ixtarex.bike.adapter.ActiveMsgAdapter;
import com.ixtarex.bike.util.Constants;

public class ActiveMsgActivity extends BaseActivity {

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_active);
        init();
    }

    private void init(){
        setTitle("活动中心", "");
        listView = (ListView) findViewById(R.id.active_msg_listView);
        // A list that is empty but not null still hides the tip and still gets an adapter.
        if(Constants.bannerItems != null) {
            findViewById(R.id.active_msg_noTip).setVisibility(View.GONE);
            listView.setAdapter(new ActiveMsgAdapter(this, Constants.bannerItems));
        }
    }

}
