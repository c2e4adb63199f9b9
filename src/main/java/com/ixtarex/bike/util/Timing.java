/*
 * Repeating timer on a Handler: startTiming posts a runnable after the given delay, and the
 * runnable reposts itself before calling the listener, so it fires every duration milliseconds
 * until stopTiming sets isStop and removes the pending post.
 */
package com.ixtarex.bike.util;

import android.content.Context;
import android.os.Handler;

public class Timing {
	
	
	/**
	 * 定时时间到监听回调
	 */
	public static interface OnTimingListener{
		
		/**
		 * 定时时间到触发
		 */
		public void onTimeUp();
	}
	
	public Timing(Context context, OnTimingListener l) {
		// The Handler binds to the constructing thread's Looper, and the listener runs on that
		// thread.
		handler = new Handler();
		listener = l;
	}
	
	private OnTimingListener listener;// 定时的接口监听
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {

		public void run() {
			if (!isStop) {// 只要还在继续计时，就设置下一次执行时
				// Reposting before the callback lets a listener that calls stopTiming still cancel
				// the post it just made.
				handler.postDelayed(this, duration);// 设置定时启动时间
				if (listener!=null) {
					listener.onTimeUp();//计时时间到触发
				}
			}
		}
	};
	
	private boolean isStop;
	private long duration;

	/**
	 * Description : 开始计时
	 * @param duration 多少毫秒后开始计时
	 */
	public void startTiming(long duration) {
		this.duration = duration;
		isStop = false;
		// Clearing any pending post first keeps a repeated start from running two chains at once.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, duration);// 设置定时启动时间
	}
	
	
	/**
	 * Description : 停止计时
	 */
	public void stopTiming() {
		isStop = true;
		handler.removeCallbacks(runnable);
		
	}
	/** 设置定时监听 */
	public void setOnTimingListener(OnTimingListener listener){
		this.listener = listener;
	}
	
}
