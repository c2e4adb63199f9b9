/*
 * Shows a full-screen refund confirmation popup: cancel dismisses it, and confirm is handed to a
 * listener supplied by the caller.
 */
package com.ixtarex.bike.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixtarex.bike.R;

public class RefundPopupWindow extends PopupWindow {
    private final String TAG = "RefundPopupWindow";

    private Context context;
    /**
     * Set through setOnClickListener; it is separate from any View listener and receives only the
     * confirm button's clicks.
     */
    private View.OnClickListener onClickListener;

    public RefundPopupWindow(Context context) {
        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.pop_refund, null);//添加布局
        init(view);
    }

    public void init(View contentView){
        setContentView(contentView);
        setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        // The background lets a tap outside the content close the popup as a second way to cancel.
        setOutsideTouchable(true);

        contentView.findViewById(R.id.refund_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RefundPopupWindow.this.dismiss();
            }
        });

        contentView.findViewById(R.id.refund_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing listener makes confirm do nothing, and confirm never dismisses the
                // popup itself, so the listener must call dismiss if the popup should close.
                if(onClickListener != null){
                    onClickListener.onClick(view);
                }
            }
        });
    }

    public void setOnClickListener(View.OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }
}
