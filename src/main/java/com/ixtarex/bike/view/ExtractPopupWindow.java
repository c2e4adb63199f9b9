/*
 * Shows a full-screen confirmation popup whose confirm button forwards its click to a listener
 * supplied by the caller.
 */
package com.ixtarex.bike.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixtarex.bike.R;

public class ExtractPopupWindow extends PopupWindow {
    private final String TAG = "ExtractPopupWindow";

    private Context context;

    private View.OnClickListener onClickListener;

    public ExtractPopupWindow(Context context) {
        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.pop_extract, null);//添加布局
        init(view);
    }

    public void init(View contentView){
        setContentView(contentView);
        setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);

        contentView.findViewById(R.id.extract_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set the tap does nothing, and the popup does not dismiss itself
                // here, so closing after confirm is left to the listener.
                if(onClickListener != null)
                    onClickListener.onClick(view);
            }
        });
    }

    /**
     * Can be set or replaced after construction, since the confirm handler reads the field at
     * click time.
     */
    public void setOnClickListener(View.OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }
}
