// Stand-in for the Umeng analytics SDK's MobclickAgent: no analytics service here; the settings are only kept.
package com.umeng.analytics;

import android.content.Context;

/** Umeng analytics entry; nothing is reported anywhere. */
public class MobclickAgent {
    private static EScenarioType scenarioType;
    private static UMAnalyticsConfig config;
    private static boolean activityDurationTrack = true;
    private static boolean catchUncaughtExceptions = true;

    /** Kind of app being measured. */
    public enum EScenarioType {
        E_UM_NORMAL
    }

    /** Start settings: app key, channel, scenario, crash reports. */
    public static class UMAnalyticsConfig {
        public String mAppkey;
        public String mChannelId;
        public EScenarioType mType;
        public boolean mIsCrashEnable;

        public UMAnalyticsConfig(Context context, String appKey, String channelId, EScenarioType type, boolean isCrashEnable) {
            mAppkey = appKey;
            mChannelId = channelId;
            mType = type;
            mIsCrashEnable = isCrashEnable;
        }
    }

    public static void setScenarioType(Context context, EScenarioType type) {
        scenarioType = type;
    }

    public static void startWithConfigure(UMAnalyticsConfig analyticsConfig) {
        config = analyticsConfig;
    }

    public static void openActivityDurationTrack(boolean open) {
        activityDurationTrack = open;
    }

    public static void setCatchUncaughtExceptions(boolean enable) {
        catchUncaughtExceptions = enable;
    }
}
