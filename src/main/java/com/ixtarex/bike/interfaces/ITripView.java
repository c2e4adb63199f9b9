package com.ixtarex.bike.interfaces;

import com.ixtarex.bike.modelold.TripInfoOld;

/**
 * View receiving trips, monthly distance and duration totals, or a failure.
 */
public interface ITripView extends IView {
    public void loadList(TripInfoOld tripInfo);

    public void loadMonthData(double distance, double duration);

    public void loadFail(String msg);
}
