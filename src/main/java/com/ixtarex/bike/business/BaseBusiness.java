/*
 * Base for the feature classes that send HTTP requests and turn the replies into callbacks. A
 * subclass builds a request body and calls post or get with a command number. post wraps the body
 * in a BikeMessage with the shared header and sends it as JSON through HttpURLUtils, passing this
 * object's hash code along. Replies arrive as Messages on MHandler, which the constructor
 * registers with the application. MHandler sends commands below 1000 to handleMsg and the rest to
 * handleBusinessSuccMsg or the two handleBusinessFailMsg overloads, which subclasses override;
 * onDestroy must be called to unregister the handler.
 */
package com.ixtarex.bike.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonObject;
import com.ixtarex.bike.interfaces.IView;
import com.ixtarex.bike.model.BikeMessage;
import com.ixtarex.bike.module.AppHandler;
import com.ixtarex.bike.module.BikeApplication;
import com.ixtarex.bike.module.LoginActivity;
import com.ixtarex.bike.util.Constants;
import com.ixtarex.bike.util.HttpURLUtils;
import com.ixtarex.bike.util.Logs;
import com.ixtarex.bike.util.ObjUtils;
import com.ixtarex.bike.util.ToastUtils;

public class BaseBusiness {
    /**
     * Resolved from the runtime class, so logs from a subclass carry the subclass's name.
     */
    public final String TAG = getClass().getSimpleName();
    public Context context;
    private HttpURLUtils httpUtils;
    private BikeApplication application = BikeApplication.getInstance();
    /**
     * One handler per instance, created by the field initializer so the constructor can mark and
     * register it.
     */
    private MHandler handler = new MHandler();

    public BaseBusiness(IView iView, Context context) {
        // The mark is this object's hash code, the same value that post and get pass with every
        // request.
        handler.setMessageMark(this.hashCode());
        // Registration lasts until onDestroy is called. Without that call, the application keeps
        // this handler and, through it, this object.
        application.registerSubHandler(handler);
        this.context = context;
        httpUtils = new HttpURLUtils(context);
    }

    public BikeApplication getApplication() {
        return application;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * 发送POST请求
     *
     * @param url         接口地址
     * @param body        请求正文对象
     * @param what        消息指令
     */
    public void post(String url, Object body, int what) {
        // The body is wrapped with the header from Constants and the whole message is serialised
        // to JSON; the what number comes back with the reply and selects the branch in the
        // subclass callbacks.
        BikeMessage msg = new BikeMessage<>();
        msg.setBody(body);
        msg.setHeader(Constants.getHeader());
        httpUtils.post(url, ObjUtils.Obj2Json(msg), what, hashCode(), application);
    }

    /**
     * GET请求
     *
     * @param url         接口地址
     * @param what        消息指令
     */
    public void get(String url, int what) {
        // GET sends only the URL, command and hash code; no BikeMessage wrapper or header is built
        // here.
        httpUtils.get(url, what, hashCode(), application);
    }

    /**
     * 释放资源
     */
    public void onDestroy() {
        if (handler != null) {
            application.unregisterSubHandler(handler);
        }
    }

    /**
     * 处理接口访问成功响应
     *
     * @param what     消息指令
     * @param response 响应内容
     */
    public void handleBusinessSuccMsg(int what, String response) {
    }

    /**
     * 处理接口访问失败信息
     *
     * @param what    消息指令
     * @param retDesc 错误描述
     */
    public void handleBusinessFailMsg(int what, String retDesc) {
    }

    /**
     * 处理接口访问失败信息,并包含错误码
     *
     * @param what    消息指令
     * @param retCode 错误码
     * @param retDesc 错误描述
     */
    public void handleBusinessFailMsg(int what, String retCode, String retDesc) {
    }

    /**
     * 接口以外返回的信息，需要重写处理
     *
     * @param msg 其他消息指令
     */
    public void handleMsg(Message msg) {
    }



    private class MHandler extends AppHandler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            if (bundle != null) {
                int what = msg.what;
                // Commands up to 999 are local messages for handleMsg. Commands of 1000 and above,
                // 1000 itself included, are treated as request replies carrying statusCode and
                // data in the bundle.
                if (what < 1000) { //指令大于1000为接口返回信息
                    handleMsg(msg);
                } else {
                    String statusCode = bundle.getString("statusCode");
                    String data = bundle.getString("data");
                    // Any connection status other than CONN_OK skips parsing, and the raw data
                    // string becomes the failure description.
                    if (HttpURLUtils.CONN_OK.equals(statusCode)) {
                        // Command 10023 bypasses the header check and receives the raw reply, so
                        // its data need not be a header/body envelope.
                        if (10023 == what) {
                            handleBusinessSuccMsg(what, data);
                        } else {
                            // Every other reply must be a JSON object with a "header" object,
                            // whose retCode picks the branch.
                            JsonObject dataJson = ObjUtils.json2JsonObj(data);
                            BikeMessage.Header header = (BikeMessage.Header) ObjUtils.json2Obj(((JsonObject) dataJson.get("header")).toString(), BikeMessage.Header.class);
                            if (header != null) {
                                String retCode = header.getRetCode();
                                if ("0".equals(retCode)) {
                                    // The body element's JSON text is passed on, so an object body
                                    // arrives as "{...}" and a string body keeps its quotes.
                                    String body=dataJson.get("body").toString();
                                    handleBusinessSuccMsg(what, body);
                                } else if ("101".equals(retCode) || "100".equals(retCode)) {
                                    if (msg.what != 10011 && msg.what != 10022) {
                                        handleBusinessFailMsg(what, header.getRetDesc());
                                        handleBusinessFailMsg(what, retCode, header.getRetDesc()); //增加回调，携带错误码
                                        // A context that is not an Activity needs
                                        // FLAG_ACTIVITY_NEW_TASK to start an activity; an Activity
                                        // context gets no extra flag.
                                        context.startActivity(new Intent(context, LoginActivity.class).addFlags(context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
                                        ToastUtils.showToastLong("重新登录");
                                    } else {
                                        handleBusinessFailMsg(what, retCode, header.getRetDesc());
                                        handleBusinessFailMsg(what, header.getRetDesc());
                                    }
                                } else {
                                    // Both overloads fire on every failure, so a subclass
                                    // overriding both sees each failure twice. Here the
                                    // code-carrying overload runs first, unlike in the
                                    // login-redirect branch above.
                                    handleBusinessFailMsg(what, retCode, header.getRetDesc()); //增加回调，携带错误码
                                    handleBusinessFailMsg(what, header.getRetDesc());
                                }
                            } else {
                                // A header that parses to null yields a fixed format-error
                                // description, and the raw reply is logged.
                                handleBusinessFailMsg(what, "返回格式错误");
                                Logs.i(TAG, "返回格式错误:" + data);
                            }
                        }
                    } else {
                        handleBusinessFailMsg(what, data);
                    }
                }
            }
        }
    }
}
