/*
 * Request body for a phone-side return: six string fields with no checks or defaults, so each is
 * carried exactly as set and any left unset stays null.
 */
package com.ixtarex.bike.modelold;

/**
 * 手机还车请求正文 (coordinate = "经度,纬度")。
 */
public class RepayReq {
    private String bikeNum;
    private String phoneNum;
    private String repayDate;
    private String borrowDate;
    /**
     * isFree is text, as in ReturnReq; no allowed values are fixed by this class.
     */
    private String isFree;
    /**
     * One joined string, unlike ReturnReq which keeps longitude and latitude in two fields; keep
     * the order stated above when joining them.
     */
    private String coordinate;

    public String getBikeNum() { return bikeNum; }
    public void setBikeNum(String bikeNum) { this.bikeNum = bikeNum; }
    public String getPhoneNum() { return phoneNum; }
    public void setPhoneNum(String phoneNum) { this.phoneNum = phoneNum; }
    public String getRepayDate() { return repayDate; }
    public void setRepayDate(String repayDate) { this.repayDate = repayDate; }
    public String getBorrowDate() { return borrowDate; }
    public void setBorrowDate(String borrowDate) { this.borrowDate = borrowDate; }
    public String getIsFree() { return isFree; }
    public void setIsFree(String isFree) { this.isFree = isFree; }
    public String getCoordinate() { return coordinate; }
    public void setCoordinate(String coordinate) { this.coordinate = coordinate; }
}
