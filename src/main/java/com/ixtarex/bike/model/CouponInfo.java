/*
 * Holds one page of coupons. count is kept as a string, so it has to be parsed before it can be
 * used as a number.
 */
package com.ixtarex.bike.model;

import java.util.ArrayList;

/**
 * 优惠券列表应答（分页）。
 */
public class CouponInfo {
    private ArrayList<CouponItem> rows;
    private String count;

    public ArrayList<CouponItem> getRows() { return rows; }
    public void setRows(ArrayList<CouponItem> rows) { this.rows = rows; }
    public String getCount() { return count; }
    public void setCount(String count) { this.count = count; }

    /** 一张优惠券（金额单位：分）。 */
    public static class CouponItem {
        private String couponName;
        /**
         * This is also a string in fen, so "500" means 5.00 yuan once it is parsed and divided by
         * 100.
         */
        private String couponAmount;
        private String endTime;

        public String getCouponName() { return couponName; }
        public void setCouponName(String couponName) { this.couponName = couponName; }
        public String getCouponAmount() { return couponAmount; }
        public void setCouponAmount(String couponAmount) { this.couponAmount = couponAmount; }
        public String getEndTime() { return endTime; }
        public void setEndTime(String endTime) { this.endTime = endTime; }
    }
}
