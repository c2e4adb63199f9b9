/*
 * A Handler that carries two routing values read by the application's dispatcher: a switch for
 * taking every message, and a mark compared with each message's arg1.
 */
package com.ixtarex.bike.module;

import android.os.Handler;

public class AppHandler extends Handler {

	
    private boolean isAllHandler;
    private int messageMark;
    
    public void setIsAllHandler(boolean isAllHandler) {
        this.isAllHandler = isAllHandler;
    }
    
    public boolean isAllHandler() {
        return this.isAllHandler;
    }
    
    public void setMessageMark(int messageMark) {
        this.messageMark = messageMark;
    }
    
    public int getMessageMark() {
        return this.messageMark;
    }
}
