// Stand-in for com.amap.api.location.AMapLocationClientOption of the AMap location SDK.
package com.amap.api.location;

/**
 * Location options: mode and interval (ms).
 */
public class AMapLocationClientOption {
    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private long interval = 2000;

    public void setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /** Location mode. */
    public enum AMapLocationMode {
        Hight_Accuracy
    }
}
