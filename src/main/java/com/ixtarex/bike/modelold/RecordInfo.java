/*
 * Holds the last ride's balance, two time strings, coupon amount and trade amount, all unparsed
 * text. Accessor names are lower-case after get, such as getLendtime, unlike BorrowRsp's
 * getLendTime.
 */
package com.ixtarex.bike.modelold;

/**
 * 最近一次骑行记录（金额单位：分，时间 yyyyMMddHHmmss）。
 */
public class RecordInfo {
    private String balance;
    private String lendtime;
    private String borrowtime;
    /**
     * Coupon and trade amounts are separate fields; nothing here combines them, so any net amount
     * is computed by the caller.
     */
    private String couponamount;
    private String tradeamount;

    public String getBalance() { return balance; }
    public void setBalance(String balance) { this.balance = balance; }
    public String getLendtime() { return lendtime; }
    public void setLendtime(String lendtime) { this.lendtime = lendtime; }
    public String getBorrowtime() { return borrowtime; }
    public void setBorrowtime(String borrowtime) { this.borrowtime = borrowtime; }
    public String getCouponamount() { return couponamount; }
    public void setCouponamount(String couponamount) { this.couponamount = couponamount; }
    public String getTradeamount() { return tradeamount; }
    public void setTradeamount(String tradeamount) { this.tradeamount = tradeamount; }
}
