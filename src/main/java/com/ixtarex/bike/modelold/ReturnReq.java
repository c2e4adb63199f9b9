/*
 * Return request body with ten string fields and a list of BeaconInfo entries. Unlike RepayReq it
 * keeps longitude and latitude separate and adds battery, lockId, boothType, phoneTime and
 * orderId. Nothing is validated or defaulted, so beacon stays null unless a list is set.
 */
package com.ixtarex.bike.modelold;

import java.util.ArrayList;

/**
 * 还车请求正文。
 */
public class ReturnReq {
    private String bikeNum;
    private String phoneNum;
    /**
     * Text, not a number; its unit and range are not fixed by this class.
     */
    private String battery;
    private String lockId;
    private String boothType;
    /**
     * Held as a string with no format check here; whoever fills it decides the format.
     */
    private String phoneTime;
    private String orderId;
    private String isFree;
    private String longitude;
    private String latitude;
    /**
     * The stored list is the caller's own instance, so adding to it after setBeacon also changes
     * this request.
     */
    private ArrayList<BeaconInfo> beacon;

    public String getBikeNum() { return bikeNum; }
    public void setBikeNum(String bikeNum) { this.bikeNum = bikeNum; }
    public String getPhoneNum() { return phoneNum; }
    public void setPhoneNum(String phoneNum) { this.phoneNum = phoneNum; }
    public String getBattery() { return battery; }
    public void setBattery(String battery) { this.battery = battery; }
    public String getLockId() { return lockId; }
    public void setLockId(String lockId) { this.lockId = lockId; }
    public String getBoothType() { return boothType; }
    public void setBoothType(String boothType) { this.boothType = boothType; }
    public String getPhoneTime() { return phoneTime; }
    public void setPhoneTime(String phoneTime) { this.phoneTime = phoneTime; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getIsFree() { return isFree; }
    public void setIsFree(String isFree) { this.isFree = isFree; }
    public String getLongitude() { return longitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public String getLatitude() { return latitude; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public ArrayList<BeaconInfo> getBeacon() { return beacon; }
    public void setBeacon(ArrayList<BeaconInfo> beacon) { this.beacon = beacon; }
}
