/*
 * Stores one alarm record as a LitePal table row and as a Serializable object, with every value,
 * including ids, times and the upload marker, kept as a String. Each field is package-private and
 * is read or written through a plain getter and setter pair, so no conversion, defaults or
 * validation happen here.
 */
package com.ellatec.bean.alarm;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class AlarmLocalBean extends DataSupport implements Serializable {
  /**
   * Held only as text; no relation to another table is declared in this class.
   */
  String reportSuperId;

    public String getType() {
        return type;
    }
    String alarmid;

    public String getAlarmid() {
        return alarmid;
    }

    public void setAlarmid(String alarmid) {
        this.alarmid = alarmid;
    }

    public void setType(String type) {
        this.type = type;
    }

    String type;

    String sequence;

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    /**
     * A String rather than a boolean, so its getter isUpload() returns text, and null when it was
     * never set.
     */
    String isUpload;

    public String isUpload() {
        return isUpload;
    }

    public void setUpload(String upload) {
        isUpload = upload;
    }

    /**
     * Time fields are stored as strings in whatever format the caller supplies; nothing here
     * parses or compares them.
     */
    String alarmTime;

    public String getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    String startTime;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    String planId;

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    String alarmName;

    public String getAlarmName() {
        return alarmName;
    }

    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    String alarmStart;

    public String getAlarmStart() {
        return alarmStart;
    }

    public void setAlarmStart(String alarmStart) {
        this.alarmStart = alarmStart;
    }

    String longTime;

    public String getLongTime() {
        return longTime;
    }

    public void setLongTime(String longTime) {
        this.longTime = longTime;
    }

    String alarmContinued;

    public String getAlarmContinued() {
        return alarmContinued;
    }

    public void setAlarmContinued(String alarmContinued) {
        this.alarmContinued = alarmContinued;
    }

    String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getReportSuperId() {
        return reportSuperId;
    }

    public void setReportSuperId(String reportSuperId) {
        this.reportSuperId = reportSuperId;
    }
}
