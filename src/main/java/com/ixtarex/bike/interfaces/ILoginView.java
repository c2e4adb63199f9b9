/*
 * Login view told of the sent code, a login success, or a failure message.
 */
package com.ixtarex.bike.interfaces;

public interface ILoginView extends IView {
    public void sendCode(String msg);

    public void onLoginSucc();

    public void onLoginFailed(String msg);
}
