/*
 * A usage record persisted by LitePal through DataSupport and also Serializable. It records which
 * user, plan and plan prescription were used and when it started. It also holds int sequence,
 * count and total values and an upload flag that starts false.
 */
package com.ellatec.bean.report;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class UseRecordBean extends DataSupport implements Serializable {
    /**
     * LitePal maps field names to columns, so renaming any of these, including the capitalised
     * PlanPrescriptionId, changes the stored schema.
     */
    private String userID, planId, PlanPrescriptionId, startTime;
    private int sequence, count, total;
    /**
     * New records start with this false.
     */
    private boolean isUpload;

    public String getUserID() { return userID; }
    public void setUserID(String userID) { this.userID = userID; }
    public String getPlanId() { return planId; }
    public void setPlanId(String planId) { this.planId = planId; }
    public String getPlanPrescriptionId() { return PlanPrescriptionId; }
    public void setPlanPrescriptionId(String planPrescriptionId) { PlanPrescriptionId = planPrescriptionId; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public int getSequence() { return sequence; }
    public void setSequence(int sequence) { this.sequence = sequence; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public int getTotal() { return total; }
    public void setTotal(int total) { this.total = total; }
    public boolean isUpload() { return isUpload; }
    public void setUpload(boolean upload) { isUpload = upload; }
}
