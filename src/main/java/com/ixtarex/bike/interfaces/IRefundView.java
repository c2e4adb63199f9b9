/*
 * View with a single callback that fires when a refund succeeds.
 */
package com.ixtarex.bike.interfaces;

public interface IRefundView extends IView{
    public void onRefundSucc();
}
