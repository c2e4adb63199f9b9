// Stand-in for the Umeng share SDK's SHARE_MEDIA: the share platforms the app names.
package com.umeng.socialize.bean;

import com.umeng.socialize.shareboard.SnsPlatform;

/** Share platforms. */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, MORE, SMS, EMAIL, FLICKR, FOURSQUARE, TUMBLR, POCKET, PINTEREST, INSTAGRAM,
    GOOGLEPLUS, YNOTE, EVERNOTE;

    /** This platform as an entry of the share board. */
    public SnsPlatform toSnsPlatform() {
        SnsPlatform platform = new SnsPlatform();
        platform.mPlatform = this;
        return platform;
    }
}
