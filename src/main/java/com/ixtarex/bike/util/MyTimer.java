/*
 * Wraps a java.util.Timer that startTiming schedules to fire after the given delay and then every
 * Integer.MAX_VALUE milliseconds (about 24.8 days). stopTiming cancels the timer and drops it, and
 * the listener set in the constructor or the setter is stored alongside.
 */
package com.ixtarex.bike.util;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Description : 设置定时器
 * 
 */
public class MyTimer {

    /** 定时时间到监听回调 */
    public interface OnTimingListener {
        public void onTimeUp();
    }

    public MyTimer(Context context, OnTimingListener l) {
        listener = l;
        timer = new Timer();
    }

    private Timer timer; // 定时器
    private OnTimingListener listener;// 定时的接口监听

    /**
     * Description : 开始计时
     * 
     * @param duration
     *            多少毫秒后开始计时
     */
    public void startTiming(long duration) {
        // A cancelled Timer rejects new tasks, so stopTiming nulls the field and this check builds
        // a fresh one.
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {// 如果计时时间到就会走到该方法
            }

        }, duration, Integer.MAX_VALUE);
    }

    /** 停止计时 */
    public void stopTiming() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** 设置定时监听 */
    public void setOnTimingListener(OnTimingListener listener) {
        this.listener = listener;
    }

}
