/*
 * Only openid has a field here; it stays null until set.
 */
package com.ixtarex.bike.modelold;

/**
 * 微信 sns/oauth2/access_token 的应答。
 */
public class WXToken {
    private String openid;

    public String getOpenid() { return openid; }
    public void setOpenid(String openid) { this.openid = openid; }
}
