// Stand-in for ShareSDK's OnekeyShare panel: no share service here; show() only logs what would be shared.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

/** One-click share panel. */
public class OnekeyShare {
    private String title;
    private String titleUrl;
    private String text;
    private String imagePath;
    private String url;
    private String site;
    private String siteUrl;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) { this.title = title; }
    public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
    public void setText(String text) { this.text = text; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
    public void setUrl(String url) { this.url = url; }
    public void setSite(String site) { this.site = site; }
    public void setSiteUrl(String siteUrl) { this.siteUrl = siteUrl; }

    /**
     * This stub only logs the fields, whereas ShareSDK's OnekeyShare opens a share panel.
     */
    public void show(Context context) {
        Log.i("OnekeyShare", "no share service: " + title + " " + titleUrl + " " + text + " " + imagePath + " "
                + url + " " + site + " " + siteUrl);
    }
}
