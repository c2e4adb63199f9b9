/*
 * Pairs one page of MessageItem rows with count, an int that reads 0 when unset; rows stays null
 * until set.
 */
package com.ixtarex.bike.modelold;

import java.util.ArrayList;
import com.ixtarex.bike.model.MessageItem;

/**
 * 消息列表应答。
 */
public class MsgInfo {
    private ArrayList<MessageItem> rows;
    private int count;

    public ArrayList<MessageItem> getRows() { return rows; }
    public void setRows(ArrayList<MessageItem> rows) { this.rows = rows; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
}
