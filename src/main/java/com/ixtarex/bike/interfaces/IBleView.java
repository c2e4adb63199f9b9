/*
 * View told of lend and return results, with a message when a return fails.
 */
package com.ixtarex.bike.interfaces;

import com.ixtarex.bike.modelold.BorrowRsp;

public interface IBleView extends IView{
    public void lendSucc(BorrowRsp rsp);

    public void returnSucc(BorrowRsp rsp);

    public void returnFail(String msg);
}
