/*
 * One past trip: lend time, two branch strings, rfid, duration, distance, caloriecsp, trade amount
 * and track_str, all as text with no parsing or checks. Each field is null until set, so a reader
 * must guard every conversion.
 */
package com.ixtarex.bike.modelold;

/**
 * 一条行程（时长单位：秒，金额单位：分；track_str 为 RidingPoints 的 JSON）。
 */
public class TripItemOld {
    private String lendtime;
    private String borrowbranch;
    private String lendbranch;
    private String rfid;
    /**
     * As seconds, a value of "3725" is 1 h 2 min 5 s; it is text, so parse it before formatting.
     */
    private String duration;
    private String distance;
    private String caloriecsp;
    private String tradeamount;
    /**
     * Not parsed here; a reader turns this JSON text into RidingPoints on its own and must cope
     * with null or empty text.
     */
    private String track_str;

    public String getLendtime() { return lendtime; }
    public void setLendtime(String lendtime) { this.lendtime = lendtime; }
    public String getBorrowbranch() { return borrowbranch; }
    public void setBorrowbranch(String borrowbranch) { this.borrowbranch = borrowbranch; }
    public String getLendbranch() { return lendbranch; }
    public void setLendbranch(String lendbranch) { this.lendbranch = lendbranch; }
    public String getRfid() { return rfid; }
    public void setRfid(String rfid) { this.rfid = rfid; }
    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }
    public String getDistance() { return distance; }
    public void setDistance(String distance) { this.distance = distance; }
    public String getCaloriecsp() { return caloriecsp; }
    public void setCaloriecsp(String caloriecsp) { this.caloriecsp = caloriecsp; }
    public String getTradeamount() { return tradeamount; }
    public void setTradeamount(String tradeamount) { this.tradeamount = tradeamount; }
    public String getTrack_str() { return track_str; }
    public void setTrack_str(String track_str) { this.track_str = track_str; }
}
