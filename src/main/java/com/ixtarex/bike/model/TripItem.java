/*
 * A single lendTime string with getter and setter, null until set.
 */
package com.ixtarex.bike.model;

/**
 * 一条行程（新接口）。
 */
public class TripItem {
    private String lendTime;

    public String getLendTime() { return lendTime; }
    public void setLendTime(String lendTime) { this.lendTime = lendTime; }
}
