package com.ixtarex.bike.interfaces;

/**
 * View told of the authentication outcome, with a message either way.
 */
public interface IAuthView extends IView{
    public void authSucc(String msg);
    public void authFailed(String msg);
}
