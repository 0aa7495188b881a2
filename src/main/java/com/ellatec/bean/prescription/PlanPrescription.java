/*
 * A prescription row persisted by LitePal through DataSupport and also Serializable. Its music is
 * referenced by a single musicIds string rather than by a field of MusicBean type, so this class
 * declares no relation between the two tables. Splitting that string is left to callers. The
 * counts, days and dayCounts ints default to 0.
 */
package com.ellatec.bean.prescription;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class PlanPrescription extends DataSupport implements Serializable {
    /**
     * Every text property, including the id list in musicIds and the duration, is stored as a
     * single string column.
     */
    private String planPrescriptionid, scentName, explanation, remark, str, musicIds, duration;
    private boolean ifCes;
    /**
     * Primitive ints read 0 when unset, so an unset value cannot be told from a stored zero.
     */
    private int counts, days, dayCounts;

    public String getPlanPrescriptionid() { return planPrescriptionid; }
    public void setPlanPrescriptionid(String planPrescriptionid) { this.planPrescriptionid = planPrescriptionid; }
    public String getScentName() { return scentName; }
    public void setScentName(String scentName) { this.scentName = scentName; }
    public String getExplanation() { return explanation; }
    public void setExplanation(String explanation) { this.explanation = explanation; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    public String getStr() { return str; }
    public void setStr(String str) { this.str = str; }
    public String getMusicIds() { return musicIds; }
    public void setMusicIds(String musicIds) { this.musicIds = musicIds; }
    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }
    public boolean isIfCes() { return ifCes; }
    public void setIfCes(boolean ifCes) { this.ifCes = ifCes; }
    public int getCounts() { return counts; }
    public void setCounts(int counts) { this.counts = counts; }
    public int getDays() { return days; }
    public void setDays(int days) { this.days = days; }
    public int getDayCounts() { return dayCounts; }
    public void setDayCounts(int dayCounts) { this.dayCounts = dayCounts; }
}
