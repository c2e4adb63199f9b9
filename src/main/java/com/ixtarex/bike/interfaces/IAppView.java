/*
 * View told when a query succeeds, in addition to dismissLoading.
 */
package com.ixtarex.bike.interfaces;

public interface IAppView extends IView {
    public void querySucc();
}
