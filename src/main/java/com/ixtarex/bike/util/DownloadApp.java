/*
 * Downloads an APK into app-specific storage while a modal progress dialog is shown, then opens
 * the system installer. showDownloadProgressDlg must run on the UI thread. It creates the dialog,
 * then starts a worker thread that runs download. download posts percentage updates through
 * activity.runOnUiThread. Once it ends, the UI thread dismisses the dialog and either shows a
 * failure toast or calls install. The dialog field is set before the thread starts and is then
 * used from both threads.
 */
package com.ixtarex.bike.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Description : 下载新版本安装包并启动安装
 */
public class DownloadApp {

    private static final String TAG = "DownloadApp";
    private Context context;
    private Activity activity;
    private String url;
    private ProgressDialog dialog;

    public DownloadApp(Context context, Activity activity, String url) {
        this.context = context;
        this.activity = activity;
        this.url = url;
    }

    /** 显示下载进度框并开始下载 */
    public void showDownloadProgressDlg() {
        // The dialog cannot be cancelled, so the user waits until the download finishes or fails.
        dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle("正在下载新版本");
        dialog.setCancelable(false);
        dialog.setMax(100);
        dialog.show();
        new Thread(new Runnable() {
            public void run() {
                // download returns null on any failure, which leads to the toast branch.
                final File apk = download();
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                        if (apk == null) {
                            ToastUtils.showToastShort("下载失败，请稍后重试");
                        } else {
                            install(apk);
                        }
                    }
                });
            }
        }).start();
    }

    private File download() {
        HttpURLConnection conn = null;
        try {
            // Relative URLs are completed by HttpURLUtils.url, the same rule used for API
            // requests.
            conn = (HttpURLConnection) new URL(HttpURLUtils.url(url)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status other than 200 counts as a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // This is -1 when the server sends no length; progress then stays at 0.
            final int total = conn.getContentLength();
            File dir = context.getExternalFilesDir(null);
            // Falls back to the internal files directory when external storage is unavailable. The
            // fixed file name overwrites any earlier download.
            File apk = new File(dir != null ? dir : context.getFilesDir(), "bike.apk");
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            byte[] buf = new byte[8192];
            int n, done = 0;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                done += n;
                if (total > 0) {
                    // Long arithmetic keeps done * 100 from overflowing int past about 21 MB; for
                    // example, 5,000,000 of 20,000,000 bytes gives 25.
                    final int percent = (int) (done * 100L / total);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            dialog.setProgress(percent);
                        }
                    });
                }
            }
            out.close();
            in.close();
            return apk;
        } catch (Exception e) {
            Logs.w(TAG, "download failed: " + e);
            return null;
        } finally {
            // Runs on success, on a non-200 status and on an exception.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets startActivity work even when context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
