/*
 * The application entry point stores itself as a static singleton, sets up Umeng analytics and
 * JPush, and owns one handler on the main looper. The handle* methods post messages to that
 * handler, which passes each one to the registered AppHandler instances chosen by their
 * all-messages flag or message mark. Screens register and unregister their own AppHandler.
 * getInstance returns null until onCreate has run.
 */
package com.ixtarex.bike.module;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import com.mob.MobApplication;
import com.ixtarex.bike.util.Logs;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BikeApplication extends MobApplication {
	
	private static BikeApplication application;
	private final String TAG = getClass().getSimpleName();
	private AppBaseHandler mHandler;

	public static BikeApplication getInstance() {
		return application;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}

	public void init() {
		application = this;
		
		// The handler is bound to the main looper, so dispatch to sub-handlers runs on the UI
		// thread whichever thread posts.
		mHandler = new AppBaseHandler(getMainLooper());
		initUmeng();
	}
	
	private void initUmeng(){
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, 
		"YOUR_UMENG_APP_KEY", null, MobclickAgent.EScenarioType.E_UM_NORMAL,
		true));
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setCatchUncaughtExceptions(true);

        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}
	
	public void handleMessage(Message msg) {
        // Messages sent before init are dropped without notice.
        if(mHandler != null){
            mHandler.sendMessage(msg);
        }
    }

    public void handleEmptyMessage(int what) {
        if(mHandler != null){
            mHandler.sendEmptyMessage(what);
        }
    }

    public void handleDelayMessage(Message msg, long delay) {
        if(mHandler != null){
            mHandler.sendMessageDelayed(msg, delay);
        }
    }

    public void handleEmptyDelayMessage(int what, long delay) {
        if(mHandler != null){
            mHandler.sendEmptyMessageDelayed(what, delay);
        }
    }
    
    /**
     * Callable only after init, since mHandler is used here without a null check.
     */
    public void registerSubHandler(AppHandler appHandler) {
    	mHandler.registerHandler(appHandler);
    }
    
    public void unregisterSubHandler(AppHandler appHandler) {
    	mHandler.unregisterHandler(appHandler);
    }
    
    class AppBaseHandler extends Handler {
    	private List<AppHandler> subHandlers = new ArrayList<AppHandler>();
        public AppBaseHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
        	Logs.i(TAG, "AppBaseHandler msg:" + msg);
            // An exception from any sub-handler is caught here and ends dispatch for that message,
            // so handlers later in the list do not receive it.
            try{
                //do release memory
                if(msg.what == 200) {
                    doReleaseMemory(msg);
                }
                // dispatch to handlers that take all messages or match the mark, unless arg2 is 100
                for(AppHandler appHandler : subHandlers){
	                if((appHandler.isAllHandler() || msg.arg1 == appHandler.getMessageMark()) && msg.arg2 != 100){
	                    appHandler.handleMessage(msg);
	                }
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
        
        private void doReleaseMemory(Message msg) {
        }
        
        public void registerHandler(AppHandler handler) {
            // Inserted at index 0, so the most recently registered handler receives each message
            // first.
            subHandlers.add(0, handler);
            Logs.i(TAG, "registe handler,softlist size :" + subHandlers.size());
        }

        public void unregisterHandler(AppHandler handler) {
        	// List.remove drops only the first equal entry, so a handler registered twice stays in
        	// the list once.
        	subHandlers.remove(handler);
            Logs.i(TAG, "unregiste handler,softlist size :" + subHandlers.size());
        }
    }

}
