/*
 * Current ride snapshot as thirteen string fields: bikeNum, mac, key, psw, cardCode, lendTime,
 * returnTime, distance, orderId, status and three spare extends fields. Every field is plain text
 * with no defaults or checks, so status has no fixed set of values and distance no fixed unit
 * here. Each field stays null until its setter runs.
 */
package com.ixtarex.bike.modelold;

/**
 * 当前骑行记录（DBManagerOld 保存）。
 */
public class RidingInfo {
    private String bikeNum;
    private String mac;
    private String key;
    private String psw;
    /**
     * Same name as UserModel.cardCode; nothing here keeps the two in step, so whatever writes one
     * must update the other itself.
     */
    private String cardCode;
    private String lendTime;
    private String returnTime;
    private String distance;
    /**
     * orderId also appears in UserModel, BorrowRsp and ReturnReq as a string; this copy is
     * independent of them.
     */
    private String orderId;
    private String status;
    /**
     * extends1 to extends3 have no fixed meaning in this class; whatever writes a RidingInfo
     * decides what goes in them, and readers must follow that same writer.
     */
    private String extends1;
    private String extends2;
    private String extends3;

    public String getBikeNum() { return bikeNum; }
    public void setBikeNum(String bikeNum) { this.bikeNum = bikeNum; }
    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getPsw() { return psw; }
    public void setPsw(String psw) { this.psw = psw; }
    public String getCardCode() { return cardCode; }
    public void setCardCode(String cardCode) { this.cardCode = cardCode; }
    public String getLendTime() { return lendTime; }
    public void setLendTime(String lendTime) { this.lendTime = lendTime; }
    public String getReturnTime() { return returnTime; }
    public void setReturnTime(String returnTime) { this.returnTime = returnTime; }
    public String getDistance() { return distance; }
    public void setDistance(String distance) { this.distance = distance; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getExtends1() { return extends1; }
    public void setExtends1(String extends1) { this.extends1 = extends1; }
    public String getExtends2() { return extends2; }
    public void setExtends2(String extends2) { this.extends2 = extends2; }
    public String getExtends3() { return extends3; }
    public void setExtends3(String extends3) { this.extends3 = extends3; }
}
