/*
 * Pairs a page of TradeItem rows with count, held as a string rather than MsgInfo's int, so
 * callers must parse it.
 */
package com.ixtarex.bike.modelold;

import java.util.ArrayList;
import com.ixtarex.bike.model.TradeItem;

/**
 * 交易明细列表应答。
 */
public class TradeInfoOld {
    private ArrayList<TradeItem> rows;
    private String count;

    public ArrayList<TradeItem> getRows() { return rows; }
    public void setRows(ArrayList<TradeItem> rows) { this.rows = rows; }
    public String getCount() { return count; }
    public void setCount(String count) { this.count = count; }
}
