/*
 * Holds one transaction row as seven plain strings with a getter and setter each; nothing is
 * parsed or checked, so every field stays null until set and a caller must convert tradeAmount
 * itself before any arithmetic.
 */
package com.ixtarex.bike.model;

/**
 * 一条交易明细（金额单位：分）。
 */
public class TradeItem {
    /**
     * Kept as text rather than a number, like every field here; TradeInfoOld carries lists of
     * these rows, and its count is a string too.
     */
    private String tradeAmount;
    private String tradeDate;
    private String tradeType;
    private String payMode;
    private String acctType;
    private String acctNo;
    private String fetchResult;

    public String getTradeAmount() { return tradeAmount; }
    public void setTradeAmount(String tradeAmount) { this.tradeAmount = tradeAmount; }
    public String getTradeDate() { return tradeDate; }
    public void setTradeDate(String tradeDate) { this.tradeDate = tradeDate; }
    public String getTradeType() { return tradeType; }
    public void setTradeType(String tradeType) { this.tradeType = tradeType; }
    public String getPayMode() { return payMode; }
    public void setPayMode(String payMode) { this.payMode = payMode; }
    public String getAcctType() { return acctType; }
    public void setAcctType(String acctType) { this.acctType = acctType; }
    public String getAcctNo() { return acctNo; }
    public void setAcctNo(String acctNo) { this.acctNo = acctNo; }
    public String getFetchResult() { return fetchResult; }
    public void setFetchResult(String fetchResult) { this.fetchResult = fetchResult; }
}
