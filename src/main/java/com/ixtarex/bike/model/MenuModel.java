/*
 * Value holder for the icon-and-label adapters, which read only name and icon. The key stays on
 * the item and those adapters never look at it.
 */
package com.ixtarex.bike.model;

/**
 * 菜单/分享格子的一项：键、名称、图标资源。
 */
public class MenuModel {
    private String key;
    private String name;
    private int icon;

    /**
     * This leaves icon at 0, which is not a usable resource id, so set it before the item is
     * bound.
     */
    public MenuModel() {
    }

    public MenuModel(String key, String name, int icon) {
        this.key = key;
        this.name = name;
        this.icon = icon;
    }

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getIcon() { return icon; }
    public void setIcon(int icon) { this.icon = icon; }
}
