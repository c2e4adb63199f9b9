/*
 * View that receives the coupon info or a failure message.
 */
package com.ixtarex.bike.interfaces;

import com.ixtarex.bike.model.CouponInfo;

public interface ICouponView extends IView {
    public void loadFail(String msg);
    
    public void loadList(CouponInfo couponInfo);
}
