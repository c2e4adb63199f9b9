/*
 * Shows a full-screen tip popup, inflated from the same pop_login_tip layout as
 * LoginTipPopupWindow, whose login button opens LoginActivity and whose close button dismisses the
 * popup.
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
import com.ixtarex.bike.module.LoginActivity;

public class HelpTipPopupWindow extends PopupWindow {
    private final String TAG = "HelpTipPopupWindow";

    private Context context;

    public HelpTipPopupWindow(Context context) {
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_login_tip,null);
        init(contentView);
    }

    public void init(View contentView){
        setContentView(contentView);
        setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A background is set so that, with outside touch enabled, a tap outside the content
        // dismisses the popup.
        setBackgroundDrawable(new BitmapDrawable());

        setOutsideTouchable(true);

        contentView.findViewById(R.id.tip_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup stays open while LoginActivity starts; only the close button or an
                // outside tap dismisses it.
                context.startActivity(new Intent(context, LoginActivity.class));
            }
        });

        contentView.findViewById(R.id.tip_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelpTipPopupWindow.this.dismiss();
            }
        });
    }
}
