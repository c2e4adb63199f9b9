/*
 * Provides thin wrappers over android.util.Log and an append-only file log. Each wrapper prepends
 * "", so a null message is logged as the text null. uploadLog appends one timestamped line to
 * upload.log in the app's files directory.
 */
package com.ixtarex.bike.util;

import android.util.Log;

import com.ixtarex.bike.module.BikeApplication;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Description : 日志工具类；uploadLog 记录骑行审计日志到文件
 */
public class Logs {

    public static void d(String tag, String msg) {
        Log.d(tag, "" + msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, "" + msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, "" + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, "" + msg);
    }

    /** 始终输出的日志 */
    public static void l(String tag, String msg) {
        Log.i(tag, "" + msg);
    }

    /** 追加一行带时间的记录到 files/upload.log，从不抛出 */
    public static synchronized void uploadLog(String msg) {
        try {
            File file = new File(BikeApplication.getInstance().getFilesDir(), "upload.log");
            FileWriter writer = new FileWriter(file, true);
            try {
                // Each line is local time to the second, then a space, the message and a newline.
                writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()) + " " + msg + "\n");
            } finally {
                writer.close();
            }
        } catch (Throwable t) {
            Log.w("Logs", "uploadLog failed: " + t);
        }
    }
}
