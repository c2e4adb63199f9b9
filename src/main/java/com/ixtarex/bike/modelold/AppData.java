/*
 * Groups three lists: parameter pairs, banners and app version entries. Each list starts as an
 * empty ArrayList, so reading one before any setter returns an empty list rather than null. A
 * setter stores the given reference as is, so it may put null back, and later edits to the
 * caller's list show up here.
 */
package com.ixtarex.bike.modelold;

import java.util.ArrayList;

/**
 * 初始化数据：参数、活动横幅、版本信息。
 */
public class AppData {
    private ArrayList<ParameterItem> parameters = new ArrayList<>();
    private ArrayList<BannerItem> bannerVer = new ArrayList<>();
    private ArrayList<AppItem> appInfo = new ArrayList<>();

    public ArrayList<ParameterItem> getParameters() { return parameters; }
    public void setParameters(ArrayList<ParameterItem> parameters) { this.parameters = parameters; }
    public ArrayList<BannerItem> getBannerVer() { return bannerVer; }
    public void setBannerVer(ArrayList<BannerItem> bannerVer) { this.bannerVer = bannerVer; }
    public ArrayList<AppItem> getAppInfo() { return appInfo; }
    public void setAppInfo(ArrayList<AppItem> appInfo) { this.appInfo = appInfo; }

    /** 一个参数。 */
    public static class ParameterItem {
        /**
         * Two strings per pair; nothing stops two items sharing one property, so any lookup by
         * property name must decide which one wins.
         */
        private String property;
        private String propValue;

        public String getProperty() { return property; }
        public void setProperty(String property) { this.property = property; }
        public String getPropValue() { return propValue; }
        public void setPropValue(String propValue) { this.propValue = propValue; }
    }

    /** 应用版本信息 (updateFlag "0" = 可选更新)。 */
    public static class AppItem {
        /**
         * Both fields are strings and version is not parsed here, so comparing or ordering
         * versions is left to the caller.
         */
        private String version;
        private String updateFlag;

        public String getVersion() { return version; }
        public void setVersion(String version) { this.version = version; }
        public String getUpdateFlag() { return updateFlag; }
        public void setUpdateFlag(String updateFlag) { this.updateFlag = updateFlag; }
    }

    /** 活动横幅。 */
    public static class BannerItem {
        private String title;
        private String createTime;
        /**
         * The accessors keep the spelling smallPicicture, so renaming the field or its getter and
         * setter changes the property name that anything matching by name relies on.
         */
        private String smallPicicture;
        private String htmlUrl;

        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getCreateTime() { return createTime; }
        public void setCreateTime(String createTime) { this.createTime = createTime; }
        public String getSmallPicicture() { return smallPicicture; }
        public void setSmallPicicture(String smallPicicture) { this.smallPicicture = smallPicicture; }
        public String getHtmlUrl() { return htmlUrl; }
        public void setHtmlUrl(String htmlUrl) { this.htmlUrl = htmlUrl; }
    }
}
