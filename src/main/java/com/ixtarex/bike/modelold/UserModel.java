/*
 * Account snapshot with seventeen string fields: identity (telno, certType, certId, cusName),
 * money (balance, deposit, redEnvelope), signStatus and borrowStatus, rfid, deviceId, conKey,
 * boothKey, cardCode, the current orderId and lendTime, and userType. All stay null until set,
 * with no checks or defaults, so the status fields have no fixed set of values here and any amount
 * must be parsed before arithmetic.
 */
package com.ixtarex.bike.modelold;

/**
 * 用户账户信息（登录/账户查询应答，DBManagerOld 保存；金额单位：分）。
 */
public class UserModel {
    private String telno;
    private String certType;
    private String certId;
    private String cusName;
    private String balance;
    /**
     * balance and deposit are separate strings; any total or comparison needs both parsed first.
     */
    private String deposit;
    private String signStatus;
    private String borrowStatus;
    private String rfid;
    private String deviceId;
    private String conKey;
    private String boothKey;
    private String cardCode;
    /**
     * orderId and lendTime share names with fields in BorrowRsp and RidingInfo; nothing here keeps
     * them in step, so the writer must update each copy.
     */
    private String orderId;
    private String lendTime;
    /**
     * A String here while BorrowRsp.redMoney is an int, so the two cannot be compared without
     * parsing.
     */
    private String redEnvelope;
    private String userType;

    public String getTelno() { return telno; }
    public void setTelno(String telno) { this.telno = telno; }
    public String getCertType() { return certType; }
    public void setCertType(String certType) { this.certType = certType; }
    public String getCertId() { return certId; }
    public void setCertId(String certId) { this.certId = certId; }
    public String getCusName() { return cusName; }
    public void setCusName(String cusName) { this.cusName = cusName; }
    public String getBalance() { return balance; }
    public void setBalance(String balance) { this.balance = balance; }
    public String getDeposit() { return deposit; }
    public void setDeposit(String deposit) { this.deposit = deposit; }
    public String getSignStatus() { return signStatus; }
    public void setSignStatus(String signStatus) { this.signStatus = signStatus; }
    public String getBorrowStatus() { return borrowStatus; }
    public void setBorrowStatus(String borrowStatus) { this.borrowStatus = borrowStatus; }
    public String getRfid() { return rfid; }
    public void setRfid(String rfid) { this.rfid = rfid; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getConKey() { return conKey; }
    public void setConKey(String conKey) { this.conKey = conKey; }
    public String getBoothKey() { return boothKey; }
    public void setBoothKey(String boothKey) { this.boothKey = boothKey; }
    public String getCardCode() { return cardCode; }
    public void setCardCode(String cardCode) { this.cardCode = cardCode; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getLendTime() { return lendTime; }
    public void setLendTime(String lendTime) { this.lendTime = lendTime; }
    public String getRedEnvelope() { return redEnvelope; }
    public void setRedEnvelope(String redEnvelope) { this.redEnvelope = redEnvelope; }
    public String getUserType() { return userType; }
    public void setUserType(String userType) { this.userType = userType; }
}
