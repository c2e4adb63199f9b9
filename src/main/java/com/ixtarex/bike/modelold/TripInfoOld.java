/*
 * Pairs a page of TripItemOld rows with a string count; rows stays null until set.
 */
package com.ixtarex.bike.modelold;

import java.util.ArrayList;

/**
 * 行程列表应答。
 */
public class TripInfoOld {
    private ArrayList<TripItemOld> rows;
    private String count;

    public ArrayList<TripItemOld> getRows() { return rows; }
    public void setRows(ArrayList<TripItemOld> rows) { this.rows = rows; }
    public String getCount() { return count; }
    public void setCount(String count) { this.count = count; }
}
