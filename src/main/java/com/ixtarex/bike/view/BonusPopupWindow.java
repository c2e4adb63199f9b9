/*
 * Shows a full-screen bonus popup whose open button starts OpenBonusActivity with the amount given
 * through setBonusValue and then dismisses. The close button stores false through setBleTip in
 * SharedPreferencesUtils before dismissing.
 */
package com.ixtarex.bike.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixtarex.bike.R;
import com.ixtarex.bike.module.OpenBonusActivity;
import com.ixtarex.bike.util.SharedPreferencesUtils;

public class BonusPopupWindow extends PopupWindow {
    private final String TAG = "BonusPopupWindow";

    private Context context;
    /**
     * Read only when the open button is tapped, so setBonusValue may be called any time before
     * that; if it never is, 0 is sent.
     */
    private int amt;

    public BonusPopupWindow(Context context) {
        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.pop_bonus, null);//添加布局
        init(view);
    }

    public void init(View contentView){
        setContentView(contentView);
        setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        // The background lets the outside-touchable setting dismiss the popup on a tap outside its
        // content.
        setOutsideTouchable(true);

        contentView.findViewById(R.id.ble_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SharedPreferencesUtils(context).setBleTip(false);
                BonusPopupWindow.this.dismiss();
            }
        });

        contentView.findViewById(R.id.pop_bonus_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, OpenBonusActivity.class);
                // Sent as an int extra named "amt", so the receiving activity must read it as an
                // int.
                intent.putExtra("amt",amt);
                context.startActivity(intent);
                BonusPopupWindow.this.dismiss();
            }
        });
    }

    public void setBonusValue(int amt){
        this.amt = amt;
    }
}
