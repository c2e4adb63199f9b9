/*
 * Red-packet detail screen that shows the amount from the "amt" extra and lets the user share it
 * or move on to BonusActivity. share builds a Umeng ShareAction listing SHARE_MEDIA.WEIXIN,
 * WEIXIN_CIRCLE and SINA, and CustomShareListener turns its results into toasts. onActivityResult
 * hands every result to UMShareAPI, and a configuration change closes the open share panel.
 * showShareDialog offers a separate bottom dialog with a three-item grid built by getMenuList.
 */
package com.ixtarex.bike.module;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.ixtarex.bike.R;
import com.ixtarex.bike.adapter.ShareAdapter;
import com.ixtarex.bike.model.MenuModel;
import com.ixtarex.bike.util.Logs;
import com.ixtarex.bike.util.StringUtils;
import com.ixtarex.bike.util.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

/**
 * 拆红包
 * <p>
 * Red-packet opening screen; shows the amount and offers sharing through the Umeng share
 * panel.
 */

public class OpenBonusActivity extends BaseActivity{

    /**
     * Built on the first showShareDialog call and reused on later calls.
     */
    private Dialog shareDialog;

    /**
     * Last panel opened by share, kept so onConfigurationChanged can close it.
     */
    private ShareAction shareAction;
    /**
     * One listener instance serves every share started from this screen.
     */
    private UMShareListener umShareListener = new CustomShareListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_bonus);
        init();
    }

    private void init(){
        setTitle("红包详情","");
        TextView money = (TextView)findViewById(R.id.bonus_total);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // The amount arrives as an int extra "amt" and is passed as text to getBalanceValue
            // for display; a missing key reads as 0.
            String total = bundle.getInt("amt") + "";
            money.setText(StringUtils.getBalanceValue(total));
        }
    }

    public void share(View view){
        ArrayList platforms =new ArrayList<>();
        platforms.add(SHARE_MEDIA.WEIXIN.toSnsPlatform());
        platforms.add(SHARE_MEDIA.WEIXIN_CIRCLE.toSnsPlatform());
        platforms.add(SHARE_MEDIA.SINA.toSnsPlatform());
        // A new ShareAction is built on each tap, replacing the one held in shareAction.
        shareAction = new ShareAction(this)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                .setCallback(umShareListener);
        shareAction.open();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards each result to UMShareAPI so the share SDK can complete its callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // shareAction is null until share has run once.
        if (shareAction != null) {
            shareAction.close();
        }
    }

    /**
     * finish removes this screen, so Back from BonusActivity does not return to it.
     */
    public void bonus(View view){
        // 打开
        startActivity(new Intent(OpenBonusActivity.this,BonusActivity.class));
        finish();
    }

    /**
     * Static, so it holds no reference to the activity; its toasts go through the static
     * ToastUtils.
     */
    private static class CustomShareListener implements UMShareListener {

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // WEIXIN_FAVORITE is matched by name and gets its own message; for other platforms,
            // success toasts are skipped for those listed below.
            if (share_media.name().equals("WEIXIN_FAVORITE")) {
                ToastUtils.showToastShort(share_media + " 收藏成功啦");
            } else {
                if (share_media != SHARE_MEDIA.MORE && share_media != SHARE_MEDIA.SMS
                        && share_media != SHARE_MEDIA.EMAIL
                        && share_media != SHARE_MEDIA.FLICKR
                        && share_media != SHARE_MEDIA.FOURSQUARE
                        && share_media != SHARE_MEDIA.TUMBLR
                        && share_media != SHARE_MEDIA.POCKET
                        && share_media != SHARE_MEDIA.PINTEREST

                        && share_media != SHARE_MEDIA.INSTAGRAM
                        && share_media != SHARE_MEDIA.GOOGLEPLUS
                        && share_media != SHARE_MEDIA.YNOTE
                        && share_media != SHARE_MEDIA.EVERNOTE) {
                    ToastUtils.showToastShort(share_media + " 分享成功啦");
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // Uses the same excluded platforms as onResult; for the rest a failure toast shows and
            // the throwable's message, if any, is logged.
            if (share_media != SHARE_MEDIA.MORE && share_media != SHARE_MEDIA.SMS
                    && share_media != SHARE_MEDIA.EMAIL
                    && share_media != SHARE_MEDIA.FLICKR
                    && share_media != SHARE_MEDIA.FOURSQUARE
                    && share_media != SHARE_MEDIA.TUMBLR
                    && share_media != SHARE_MEDIA.POCKET
                    && share_media != SHARE_MEDIA.PINTEREST

                    && share_media != SHARE_MEDIA.INSTAGRAM
                    && share_media != SHARE_MEDIA.GOOGLEPLUS
                    && share_media != SHARE_MEDIA.YNOTE
                    && share_media != SHARE_MEDIA.EVERNOTE) {
                ToastUtils.showToastShort(share_media + " 分享失败啦");
                if (throwable != null) {
                    Logs.d("throw", "throw:" + throwable.getMessage());
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            // Cancels are reported for every platform, with no exclusions.
            ToastUtils.showToastShort(share_media + " 分享取消了");
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }
    }

    // 分享
    public void showShareDialog(){
        // The dialog is built on the first call only; cancel just dismisses it, so later calls
        // reshow the same grid.
        if(shareDialog == null) {
            shareDialog = new Dialog(this, R.style.sharedialog);
            View view = getLayoutInflater().inflate(R.layout.dialog_share, null);
            shareDialog.setContentView(view);
            view.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(shareDialog != null && shareDialog.isShowing()){
                        shareDialog.dismiss();
                    }
                }
            });
            GridView gridView = (GridView)view.findViewById(R.id.share_gridView);
            gridView.setAdapter(new ShareAdapter(this,getMenuList()));
            Window window = shareDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        shareDialog.show();
    }

    // 排放菜单list
    private ArrayList<MenuModel> getMenuList(){
        // Each MenuModel carries a key, a label from string resources and an icon, and
        // ShareAdapter receives them in this order.
        ArrayList<MenuModel> list = new ArrayList<>();
        list.add(new MenuModel("wechat",getString(R.string.share_wechat),R.mipmap.share_wechat));
        list.add(new MenuModel("circle",getString(R.string.share_circle),R.mipmap.share_circle));
        list.add(new MenuModel("weibo",getString(R.string.share_weibo),R.mipmap.share_weibo));
        return list;
    }
}
