/*
 * A holder with getters and setters only. Nothing here parses pushList, so turning it into
 * ActiveItem objects is left to the code that reads it.
 */
package com.ixtarex.bike.model;

/**
 * 活动推送：pushList 是 ActiveItem 数组的 JSON 文本。
 */
public class ActiveInfo {
    private String pushList;

    public String getPushList() { return pushList; }
    public void setPushList(String pushList) { this.pushList = pushList; }

    /** 一个活动：小图与页面地址。 */
    public static class ActiveItem {
        private String smallPicicture;
        private String htmlUrl;

        public String getSmallPicicture() { return smallPicicture; }
        public void setSmallPicicture(String smallPicicture) { this.smallPicicture = smallPicicture; }
        public String getHtmlUrl() { return htmlUrl; }
        public void setHtmlUrl(String htmlUrl) { this.htmlUrl = htmlUrl; }
    }
}
