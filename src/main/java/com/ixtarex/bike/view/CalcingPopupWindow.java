/*
 * Shows a full-screen waiting popup that closes itself: init starts a Timing with 8000 and the
 * time-up callback dismisses the popup, while the overridden dismiss stops that timer when the
 * popup is closed earlier.
 */
package com.ixtarex.bike.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixtarex.bike.R;
import com.ixtarex.bike.util.Timing;

public class CalcingPopupWindow extends PopupWindow {
    private final String TAG = "CalcingPopupWindow";
    private Context context;
    private Timing timing;//自动关闭定时器

    public CalcingPopupWindow(Context context) {
        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.pop_calcing, null);//添加布局
        init(view);
    }

    public void init(View contentView){
        setContentView(contentView);
        setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);

        timing = new Timing(context, new Timing.OnTimingListener() {
            @Override
            public void onTimeUp() {
                timing.stopTiming();
                // Clearing the field before dismiss makes the overridden dismiss skip a second
                // stopTiming on the timer that was just stopped.
                timing = null;
                dismiss();
            }
        });
        // The timer starts in the constructor, not when the popup is shown.
        timing.startTiming(8000);
    }

    @Override
    public void dismiss() {
        // A dismiss before the time-up stops the timer, so it no longer holds this popup.
        if (timing != null)
            timing.stopTiming();
        super.dismiss();
    }
}
