package com.ixtarex.bike.interfaces;

import com.ixtarex.bike.modelold.TripInfoOld;

/**
 * View receiving trips, monthly consumption and irregular payment totals, or a failure.
 */
public interface ITripView extends IView {
    public void loadList(TripInfoOld tripInfo);

    public void loadMonthData(double consumption, double irregularPayment);

    public void loadFail(String msg);
}
