/*
 * Shows a full-screen tip popup from the pop_ble_tip layout whose body switches between an image
 * and a text layout depending on Constants.getCode(). The close button also stores false through
 * setBleTip in SharedPreferencesUtils before hiding, while the dismiss button only hides the
 * popup.
 */
package com.ixtarex.bike.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixtarex.bike.R;
import com.ixtarex.bike.util.Constants;
import com.ixtarex.bike.util.SharedPreferencesUtils;

public class BlePopupWindow extends PopupWindow {
    private final String TAG = "BlePopupWindow";

    private Context context;

    /**
     * Kept as a field because setContent looks its children up after init; it must be assigned
     * before init runs, as the constructor does.
     */
    private View view;

    public BlePopupWindow(Context context) {
        this.context = context;

        view = LayoutInflater.from(context).inflate(R.layout.pop_ble_tip, null);//添加布局
        init(view);
    }

    public void init(View contentView){
        setContentView(contentView);
        setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);

        contentView.findViewById(R.id.ble_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SharedPreferencesUtils(context).setBleTip(false);
                BlePopupWindow.this.dismiss();
            }
        });

        contentView.findViewById(R.id.ble_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BlePopupWindow.this.dismiss();
            }
        });

        setContent();
    }

    public void setContent(){
        // For code "599" or "778" the image is shown and the tip layout hidden, and any other
        // code, including null, shows the layout instead; equals is called on the literals, so a
        // null code cannot throw.
        if("599".equals(Constants.getCode()) || "778".equals(Constants.getCode())){
            view.findViewById(R.id.img_ble_tip).setVisibility(View.VISIBLE);
            view.findViewById(R.id.llayout_ble_tip).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.img_ble_tip).setVisibility(View.GONE);
            view.findViewById(R.id.llayout_ble_tip).setVisibility(View.VISIBLE);
        }
    }
}
