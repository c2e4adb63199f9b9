/*
 * Shows a full-screen unlocking popup with an animated image, a progress bar and a line of one to
 * three dots. Each time-up of its Timing, started with 350, advances a tick counter and a dot
 * counter, and setPointsText redraws the dots, moves the progress bar and dismisses at the last
 * tick. The overridden dismiss stops the timer, and showAtLocation restarts the counting each time
 * the popup is shown.
 */
package com.ixtarex.bike.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtarex.bike.R;
import com.ixtarex.bike.util.Timing;

public class UnlockingPopupWindow extends PopupWindow {
    private final String TAG = "UnlockingPopupWindow";

    private Context context;
    /**
     * Cycles 1, 2, 3: it is incremented before drawing and reset to 0 after reaching 3, so the
     * dots read ".", "..", "..." and then "." again.
     */
    private int countValue;
    private TextView points;
    private ProgressBar progressBar;
    private Timing timing;
    private Handler handler = new Handler();
    /**
     * Counts time-ups since the last start; at 150 the popup dismisses, and while it is 90 or less
     * it is copied into the progress bar, which then keeps its last value.
     */
    private int tickCount = 0;

    public UnlockingPopupWindow(Context context) {
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_unlocking,null);
        init(contentView);
    }

    public void init(View contentView){
        setContentView(contentView);
        setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);

        ImageView imageView = contentView.findViewById(R.id.unlocking_img);
        AnimationDrawable animationDrawable = (AnimationDrawable)imageView.getDrawable();
        animationDrawable.start();

        progressBar = contentView.findViewById(R.id.unlocking_progress);
        points = contentView.findViewById(R.id.unlocking_points);


        timing = new Timing(context, new Timing.OnTimingListener() {
            @Override
            public void onTimeUp() {
                tickCount++;
                countValue++;
                setPointsText(countValue);
                if(countValue >= 3)
                    countValue = 0;
            }
        });
        start();
    }

    public void start(){
        // Only tickCount is reset, so the dot cycle carries on from where it stopped.
        tickCount = 0;
        timing.startTiming(350);
    }

    public void setPointsText(int count){
        String text = "";
        for(int j=1;j<=count;j++)
            text += ".";
        points.setText(text);
        if(tickCount >= 150) {
            dismiss();
        }
        if(tickCount <= 90) {
            progressBar.setProgress(tickCount);
        }
    }

    @Override
    public void dismiss() {
        timing.stopTiming();
        super.dismiss();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        start();
        super.showAtLocation(parent, gravity, x, y);
    }
}
