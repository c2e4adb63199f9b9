/*
 * View told of sign and unsign outcomes, and given the deposit amount.
 */
package com.ixtarex.bike.interfaces;

public interface ISignView extends IView{
    public void signSucc();

    public void unSignSucc();

    public void unSignFail();

    public void setDeposit(String deposit);
}
