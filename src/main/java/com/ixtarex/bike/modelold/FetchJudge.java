/*
 * Holds up to three withdrawal accounts as strings: wxName alone, alipayName with alipayAcct, and
 * bankName with bankAcct. Any of them may be null, and nothing here marks which account is in use.
 */
package com.ixtarex.bike.modelold;

/**
 * 提现账户信息。
 */
public class FetchJudge {
    private String wxName;
    private String alipayName;
    private String alipayAcct;
    private String bankName;
    private String bankAcct;

    public String getWxName() { return wxName; }
    public void setWxName(String wxName) { this.wxName = wxName; }
    public String getAlipayName() { return alipayName; }
    public void setAlipayName(String alipayName) { this.alipayName = alipayName; }
    public String getAlipayAcct() { return alipayAcct; }
    public void setAlipayAcct(String alipayAcct) { this.alipayAcct = alipayAcct; }
    public String getBankName() { return bankName; }
    public void setBankName(String bankName) { this.bankName = bankName; }
    public String getBankAcct() { return bankAcct; }
    public void setBankAcct(String bankAcct) { this.bankAcct = bankAcct; }
}
