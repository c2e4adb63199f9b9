package com.ixtarex.bike.interfaces;

/**
 * View for recharge: payment message, deposit amount and finish.
 */
public interface IRechargeView extends IView {
    public void wcPay(String msg);

    public void setDeposit(String deposit);

    public void onPayFinished();
}
