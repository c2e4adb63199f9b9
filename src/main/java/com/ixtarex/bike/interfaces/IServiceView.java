/*
 * View with one callback that fires when a submission succeeds.
 */
package com.ixtarex.bike.interfaces;

public interface IServiceView extends IView {
    public void submitSucc();
}
