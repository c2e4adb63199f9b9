/*
 * Shows short or long toasts with the application instance as context, so callers need no
 * Activity; like any Toast, call it from a thread that has a Looper.
 */
package com.ixtarex.bike.util;

import android.widget.Toast;

import com.ixtarex.bike.module.BikeApplication;

/**
 * Description : Toast提示工具类
 * 
 */
public class ToastUtils {
	/** Toast 短 */
	public static void showToastShort(String tip){
		Toast.makeText(BikeApplication.getInstance(), tip, Toast.LENGTH_SHORT).show();
	}
	/** Toast 长 */
	public static void showToastLong(String tip){
		Toast.makeText(BikeApplication.getInstance(), tip, Toast.LENGTH_LONG).show();
	}

}
