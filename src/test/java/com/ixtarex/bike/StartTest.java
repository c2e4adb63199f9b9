package com.ixtarex.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;
import com.ixtarex.bike.module.MainActivity;
import com.ixtarex.bike.module.SplashActivity;
import com.ixtarex.bike.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** J1 and J2: the launcher shows the splash, takes the server's parameters, then the map shows the bikes near the fix. */
public class StartTest extends AppTestBase {

    @Test
    public void splashThenMapWithNearbyBikes() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await("initData", () -> Constants.DEPOSIT_VALUE > 0);
        assertEquals(29900, Constants.DEPOSIT_VALUE);
        MainActivity main = next(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
        AMap map = ReflectionHelpers.getField(main, "aMap");
        await("bike markers", () -> bikes(map) > 0);
        System.out.println("map shows " + bikes(map) + " bikes");
    }

    static int bikes(AMap map) {
        int n = 0;
        List<Marker> markers = map.getMapScreenMarkers();
        for (Marker m : markers) {
            if ("bike".equals(m.getSnippet()) || "redbike".equals(m.getSnippet())) n++;
        }
        return n;
    }
}
