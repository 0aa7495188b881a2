/*
 * Stores one report record as a LitePal table row and as a Serializable object. It holds plan,
 * user and doctor ids, start and end times, a duration, several text-valued measurement fields,
 * local file and url paths, an upload marker, a plan name and related ids. Every field has a plain
 * getter and setter, so values go in and come out unchanged, with no parsing or validation.
 * toString builds a readable dump of most of the fields.
 */
package com.ellatec.bean.report;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class ReportSuperBean extends DataSupport implements Serializable{

    /**
     * Several fields share one declaration per line; each one still gets its own accessor pair
     * further down.
     */
    String planId,userId,categray,doctorName,doctorId;
    /**
     * index and toatle are ints, so an unset value reads as 0 rather than null.
     */
    int index,toatle;
    /**
     * Each measurement field such as ecgs or upBloods is a single String, and nothing in this
     * class parses or checks its contents.
     */
    String startTime,endtime,longTime,ecgs,upBloods,downBloods,xxgIndexs,qxIndexs,sxIndexs,xlIndexs;
    String filepath,urlpath;
    /**
     * The upload marker is kept as text, not as a boolean; see isUpload() below.
     */
    String isUpload;
    String  planName;
    String cuserReportId;
    String reportSuperId;

    public String getCuserReportId() {
        return cuserReportId;
    }

    public void setCuserReportId(String cuserReportId) {
        this.cuserReportId = cuserReportId;
    }

    /**
     * Reads as 0 when it was never set.
     */
    int score;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    String planPrescriptionid;

    public String getPlanPrescriptionid() {
        return planPrescriptionid;
    }

    public void setPlanPrescriptionid(String planPrescriptionid) {
        this.planPrescriptionid = planPrescriptionid;
    }

    public String getReportSuperId() {
        return reportSuperId;
    }

    public void setReportSuperId(String reportSuperId) {
        this.reportSuperId = reportSuperId;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    /**
     * Lists planId through isUpload in declaration order; planName, cuserReportId, reportSuperId,
     * score and planPrescriptionid are left out, and isUpload prints without quotes. Null fields
     * print as the text null.
     */
    @Override
    public String toString() {
        return "ReportSuperBean{" +
                "planId='" + planId + '\'' +
                ", userId='" + userId + '\'' +
                ", categray='" + categray + '\'' +
                ", doctorName='" + doctorName + '\'' +
                ", doctorId='" + doctorId + '\'' +
                ", index=" + index +
                ", toatle=" + toatle +
                ", startTime='" + startTime + '\'' +
                ", endtime='" + endtime + '\'' +
                ", longTime='" + longTime + '\'' +
                ", ecgs='" + ecgs + '\'' +
                ", upBloods='" + upBloods + '\'' +
                ", downBloods='" + downBloods + '\'' +
                ", xxgIndexs='" + xxgIndexs + '\'' +
                ", qxIndexs='" + qxIndexs + '\'' +
                ", sxIndexs='" + sxIndexs + '\'' +
                ", xlIndexs='" + xlIndexs + '\'' +
                ", filepath='" + filepath + '\'' +
                ", urlpath='" + urlpath + '\'' +
                ", isUpload=" + isUpload +
                '}';
    }

    /**
     * endtime uses a lower-case t in its accessor names, unlike startTime.
     */
    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getCategray() {
        return categray;
    }

    public void setCategray(String categray) {
        this.categray = categray;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    /**
     * The index and toatle accessors take and return raw ints with no range check, so a negative
     * or out-of-order pair is stored as given.
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getToatle() {
        return toatle;
    }

    public void setToatle(int toatle) {
        this.toatle = toatle;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getUrlpath() {
        return urlpath;
    }

    public void setUrlpath(String urlpath) {
        this.urlpath = urlpath;
    }


    /**
     * Despite the is-prefix, this returns the stored String, or null if setUpload was never
     * called.
     */
    public String isUpload() {
        return isUpload;
    }

    /**
     * Pairs with isUpload(); neither name matches the field exactly, so search for both when
     * looking for writes to isUpload.
     */
    public void setUpload(String upload) {
        isUpload = upload;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getLongTime() {
        return longTime;
    }

    public void setLongTime(String longTime) {
        this.longTime = longTime;
    }

    /**
     * The accessors from here on pass the measurement text through unchanged; no format check is
     * done when setting or getting.
     */
    public String getEcgs() {
        return ecgs;
    }

    public void setEcgs(String ecgs) {
        this.ecgs = ecgs;
    }

    public String getUpBloods() {
        return upBloods;
    }

    public void setUpBloods(String upBloods) {
        this.upBloods = upBloods;
    }

    public String getDownBloods() {
        return downBloods;
    }

    public void setDownBloods(String downBloods) {
        this.downBloods = downBloods;
    }

    public String getXxgIndexs() {
        return xxgIndexs;
    }

    public void setXxgIndexs(String xxgIndexs) {
        this.xxgIndexs = xxgIndexs;
    }

    public String getQxIndexs() {
        return qxIndexs;
    }

    public void setQxIndexs(String qxIndexs) {
        this.qxIndexs = qxIndexs;
    }

    public String getSxIndexs() {
        return sxIndexs;
    }

    public void setSxIndexs(String sxIndexs) {
        this.sxIndexs = sxIndexs;
    }

    public String getXlIndexs() {
        return xlIndexs;
    }

    /**
     * Setting any of these changes only the in-memory object until LitePal saves it.
     */
    public void setXlIndexs(String xlIndexs) {
        this.xlIndexs = xlIndexs;
    }



}
