package com.ixtarex.bike.interfaces;

/**
 * View for recharge: payment info, deposit amount and finish.
 */
public interface IRechargeView extends IView {
    public void wcPay(String payInfo);

    public void setDeposit(String deposit);

    public void onPayFinished();
}
