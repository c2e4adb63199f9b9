/*
 * Scan view told of a successful lend with its lock info, or of a failure.
 */
package com.ixtarex.bike.interfaces;

import com.ixtarex.bike.model.LockInfo;

public interface IScanView extends IView {
    public void lendSucc(LockInfo lockInfo);

    public void lendFail(String msg);
}
