/*
 * Subclass of BaseBusiness that adds a searchBike entry point taking a LatLonPoint; replies go
 * through the base handler.
 */
package com.ixtarex.bike.business;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.ixtarex.bike.interfaces.IView;

public class BikeBusiness extends BaseBusiness {

    public BikeBusiness(IView iView, Context context) {
        super(iView, context);
    }

    public void searchBike(LatLonPoint centerPos){

    }
}
