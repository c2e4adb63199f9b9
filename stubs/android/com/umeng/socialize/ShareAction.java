// Stand-in for the Umeng share SDK's ShareAction: no share service here, so a share starts and then fails.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** A share; open() shares to the first platform of the display list and reports onStart, then onError. */
public class ShareAction {
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        callback = listener;
        return this;
    }

    public void open() {
        if (callback == null || displayList.length == 0) {
            return;
        }
        SHARE_MEDIA platform = displayList[0];
        callback.onStart(platform);
        callback.onError(platform, new IllegalStateException("no share service for " + platform));
    }

    public void close() {
    }
}
