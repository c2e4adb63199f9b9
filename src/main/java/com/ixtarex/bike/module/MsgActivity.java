/*
 * Message centre that fills its second row with the title and create time of the first entry in
 * the shared Constants.bannerItems list. Its two entries open ActiveMsgActivity or
 * MsgDetailActivity. lastMsg and lastMsgTime are looked up but never set here.
 */
package com.ixtarex.bike.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtarex.bike.R;
import com.ixtarex.bike.modelold.AppData;
import com.ixtarex.bike.util.Constants;

public class MsgActivity extends BaseActivity {

    public TextView lastMsg;
    public TextView lastMsgTime;

    public TextView lastMsg2;
    public TextView lastMsgTime2;

    public final String TAG = "MsgActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        init();
    }

    private void init(){
        setTitle(getString(R.string.my_msg),"");
        lastMsg = (TextView)findViewById(R.id.msg_lastMsg);
        lastMsgTime = (TextView)findViewById(R.id.msg_lastMsgTime);
        lastMsg2 = (TextView)findViewById(R.id.msg_lastMsg2);
        lastMsgTime2 = (TextView)findViewById(R.id.msg_lastMsgTime2);

        // The static list is read once during onCreate, so later changes to it don't show until
        // the screen is recreated; a null or empty list leaves the row as the layout defines it.
        if(Constants.bannerItems != null) {
            if(Constants.bannerItems.size() > 0){
                AppData.BannerItem bannerItem = Constants.bannerItems.get(0);
                lastMsg2.setText(bannerItem.getTitle());
                lastMsgTime2.setText(bannerItem.getCreateTime());
            }
        }
    }

    // 活动消息
    public void activeMsg(View view){
        startActivity(new Intent(MsgActivity.this,ActiveMsgActivity.class));
    }

    // 运营消息
    public void operationalMsg(View view){
        startActivity(new Intent(MsgActivity.this, MsgDetailActivity.class));
    }
}
