/*
 * Sends JSON POST and plain GET requests, each on a new thread, and reports the result to
 * BikeApplication.handleMessage as a Message. what and mark are passed through as msg.what and
 * msg.arg1, so the handler can match each answer to its request. The Bundle holds "statusCode" and
 * "data" strings. url() completes relative addresses and is used for downloads as well.
 */
package com.ixtarex.bike.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.ixtarex.bike.module.BikeApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Description : HTTP 请求工具类；应答经 BikeApplication.handleMessage 回到主线程
 */
public class HttpURLUtils {

    private static final String TAG = "HttpURLUtils";
    /** 请求成功的状态码 */
    public static final String CONN_OK = "200";
    /** 相对地址的服务器 */
    private static final String BASE_URL = "https://203.0.113.10:20223";

    private Context context;

    public HttpURLUtils(Context context) {
        this.context = context;
    }

    /** 相对地址补全服务器；设置了系统属性 bike.server 时替换 scheme://host[:port] */
    public static String url(String url) {
        if (!url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*")) {
            url = BASE_URL + url;
        }
        String server = System.getProperty("bike.server");
        if (StringUtils.isNotBlank(server)) {
            url = url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/?#]*", server.replaceAll("/+$", ""));
        }
        return url;
    }

    public void post(String url, String json, int what, int mark, BikeApplication app) {
        request("POST", url, json, what, mark, app);
    }

    public void get(String url, int what, int mark, BikeApplication app) {
        request("GET", url, null, what, mark, app);
    }

    private void request(final String method, final String url, final String json, final int what, final int mark,
                         final BikeApplication app) {
        new Thread(new Runnable() {
            public void run() {
                // Both are assigned on every path before the message is built.
                String statusCode;
                String data;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url(url)).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod(method);
                    if (json != null) {
                        conn.setDoOutput(true);
                        // The body is encoded as UTF-8, matching the charset declared here.
                        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(json.getBytes("UTF-8"));
                        out.close();
                    }
                    int code = conn.getResponseCode();
                    statusCode = "" + code;
                    // Only a 200 reads the body. Other codes put a failure text with the code into
                    // data, while statusCode still holds the real code, for example "404".
                    if (code == HttpURLConnection.HTTP_OK) {
                        data = read(conn.getInputStream());
                    } else {
                        data = "网络连接失败(" + code + ")";
                    }
                } catch (Exception e) {
                    Logs.w(TAG, url + " : " + e);
                    // "-1" marks a thrown exception, such as a connect, timeout or read failure,
                    // and differs from every HTTP code.
                    statusCode = "-1";
                    data = "网络连接失败";
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                Logs.d(TAG, url + " -> " + statusCode + " " + data);
                Message msg = Message.obtain();
                msg.what = what;
                msg.arg1 = mark;
                msg.arg2 = 0;
                Bundle bundle = new Bundle();
                bundle.putString("statusCode", statusCode);
                bundle.putString("data", data);
                msg.setData(bundle);
                // Invoked directly from this worker thread.
                app.handleMessage(msg);
            }
        }).start();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Collects all bytes before decoding as UTF-8, so a multi-byte character split across
        // reads is still decoded correctly.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
