// Stand-in for com.amap.api.services.help.Inputtips of the AMap search SDK: the tips are the places of
// places.json whose name contains the keyword (in the query's city when given), answered on the main looper.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.Places;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Input tips (search suggestions).
 */
public class Inputtips {
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<>();
        for (Places.Place p : Places.search(query.keyword, query.city)) {
            Tip tip = new Tip();
            tip.setID(p.id);
            tip.setPostion(new LatLonPoint(p.lat, p.lng));
            tip.setName(p.name);
            tip.setDistrict(p.district);
            tip.setAddress(p.address);
            tip.setAdcode(p.adcode);
            tips.add(tip);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetInputtips(tips, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    /** Receives input tips. */
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }
}
