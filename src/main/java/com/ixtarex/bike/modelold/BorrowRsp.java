/*
 * Bundles the fields of a borrow or return answer: order, node, bike, several time strings, a
 * trade amount and show, all kept as text, plus two ints, redBike and redMoney, that read 0 when
 * unset. Nothing here links the time fields to one another or parses them, so lendTime, borrowTime
 * and borrowDate carry whatever the writer put in.
 */
package com.ixtarex.bike.modelold;

/**
 * 借/还车应答及推送内容（金额单位：分）。
 */
public class BorrowRsp {
    private String orderId;
    private String node;
    private String lendTime;
    private String borrowTime;
    private String borrowDate;
    private String bikeNum;
    private String phoneLsh;
    /**
     * Text, not a number: parse it before arithmetic and expect null when the answer leaves it
     * out.
     */
    private String tradeAmt;
    private String show;
    /**
     * Same int type as BikeItem.redBike; like redMoney, 0 cannot be told apart from a missing
     * value.
     */
    private int redBike;
    private int redMoney;

    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getNode() { return node; }
    public void setNode(String node) { this.node = node; }
    public String getLendTime() { return lendTime; }
    public void setLendTime(String lendTime) { this.lendTime = lendTime; }
    public String getBorrowTime() { return borrowTime; }
    public void setBorrowTime(String borrowTime) { this.borrowTime = borrowTime; }
    public String getBorrowDate() { return borrowDate; }
    public void setBorrowDate(String borrowDate) { this.borrowDate = borrowDate; }
    public String getBikeNum() { return bikeNum; }
    public void setBikeNum(String bikeNum) { this.bikeNum = bikeNum; }
    public String getPhoneLsh() { return phoneLsh; }
    public void setPhoneLsh(String phoneLsh) { this.phoneLsh = phoneLsh; }
    public String getTradeAmt() { return tradeAmt; }
    public void setTradeAmt(String tradeAmt) { this.tradeAmt = tradeAmt; }
    public String getShow() { return show; }
    public void setShow(String show) { this.show = show; }
    public int getRedBike() { return redBike; }
    public void setRedBike(int redBike) { this.redBike = redBike; }
    public int getRedMoney() { return redMoney; }
    public void setRedMoney(int redMoney) { this.redMoney = redMoney; }
}
