package com.ixtarex.bike.interfaces;

/**
 * View told of the authentication outcome: the sign status on success, a message on failure.
 */
public interface IAuthView extends IView{
    public void authSucc(String signStatus);
    public void authFailed(String msg);
}
