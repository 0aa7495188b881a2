package com.ellatec.bean.prescription;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * A stored plan for one user, persisted by LitePal through DataSupport and also Serializable. It
 * flattens a plan: the doctor's id and name are copied in as strings. Its plan prescriptions and
 * music are kept as id strings instead of related objects.
 */
public class Prescription extends DataSupport implements Serializable {
    private String userId, planId, name, type, category, description, doctorId, doctorName;
    /**
     * Each id list is held as a single string; its format is set by whoever writes it.
     */
    private String planPrescriptionIds, musicIds, duration;
    /**
     * Boxed Integers, so unset values are null; unboxing one into an int without a null check
     * throws NullPointerException.
     */
    private Integer totalSize, index, total;
    /**
     * The accessors are isCollect and setCollect, and the flag defaults to false.
     */
    private boolean isCollect;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getPlanId() { return planId; }
    public void setPlanId(String planId) { this.planId = planId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getDoctorId() { return doctorId; }
    public void setDoctorId(String doctorId) { this.doctorId = doctorId; }
    public String getDoctorName() { return doctorName; }
    public void setDoctorName(String doctorName) { this.doctorName = doctorName; }
    public String getPlanPrescriptionIds() { return planPrescriptionIds; }
    public void setPlanPrescriptionIds(String planPrescriptionIds) { this.planPrescriptionIds = planPrescriptionIds; }
    public String getMusicIds() { return musicIds; }
    public void setMusicIds(String musicIds) { this.musicIds = musicIds; }
    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }
    public Integer getTotalSize() { return totalSize; }
    public void setTotalSize(Integer totalSize) { this.totalSize = totalSize; }
    public Integer getIndex() { return index; }
    public Integer getTotal() { return total; }
    public boolean isCollect() { return isCollect; }
    public void setCollect(boolean collect) { isCollect = collect; }
}
