/*
 * View receiving bike status changes as strings and the last record.
 */
package com.ixtarex.bike.interfaces;

import com.ixtarex.bike.modelold.RecordInfo;

public interface IBikeStatus extends IView {
    public void onBikeStatusChanged(String status);

    public void loadLastRecordMsg(RecordInfo recordInfo);
}
