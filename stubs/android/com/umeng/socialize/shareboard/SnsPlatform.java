// Stand-in for the Umeng share SDK's SnsPlatform: one entry of the share board.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** A share-board entry. */
public class SnsPlatform {
    public SHARE_MEDIA mPlatform;
}
