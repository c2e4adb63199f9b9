/*
 * Main map view that receives station lists, bike lists, a separate StationInfoItem station list
 * and a bike bitmap. It also receives an unlockingBike call. Each list arrives as an ArrayList of
 * its item type.
 */
package com.ixtarex.bike.interfaces;

import android.graphics.Bitmap;

import com.ixtarex.bike.modelold.BikesInfo;
import com.ixtarex.bike.modelold.StationInfo;
import com.ixtarex.bike.new_function_for_wuyishan.StationInfoItem;

import java.util.ArrayList;

public interface IMainView extends IView {
    public void unlockingBike();

    public void loadStation(ArrayList<StationInfo.StationItem> list);

    public void loadBike(ArrayList<BikesInfo.BikeItem> list);

    public void loadWuYiShanStation(ArrayList<StationInfoItem> list);

    public void showBike(Bitmap bitmap);
}
