/*
 * Carries a list of reports beside the inherited status and message. ReportsBean is the shared
 * report shape: ReportDetailBean and ReportSaveBean each subclass it, one adding the user and
 * alarm counts, the other a course report, so fields added here appear in both. A report links to
 * a plan and a doctor through beans from PlanSeachBean and DoctorSearchBean. It keeps count and
 * score as ints and every time and measure as a string.
 */
package com.ellatec.bean;

import java.io.Serializable;
import java.util.List;

public class ReportMineBean extends PublicBean {
    private List<ReportsBean> reports;

    public List<ReportsBean> getReports() { return reports; }
    public void setReports(List<ReportsBean> reports) { this.reports = reports; }

    public static class ReportsBean implements Serializable {
        private String id;
        /**
         * Uses the list-entry PlansBean shape, so a report's plan has the same fields as a plan in
         * a search result.
         */
        private PlanSeachBean.PlansBean plan;
        private DoctorSearchBean.DoctorsBean doctor;
        /**
         * Primitive ints read 0 when unset, so a missing count or score cannot be told apart from
         * a real zero.
         */
        private int count, score;
        /**
         * All times and measures stay strings; any parsing or arithmetic on them happens in the
         * caller.
         */
        private String startTime, endTime, longTime, points, upBloods, downBloods, angiocarpy, emotional, physical, psychological;
        /**
         * Typed as Object, so the getter returns whatever was stored and callers must check its
         * type before casting.
         */
        private Object doctorComment;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public PlanSeachBean.PlansBean getPlan() { return plan; }
        public void setPlan(PlanSeachBean.PlansBean plan) { this.plan = plan; }
        public DoctorSearchBean.DoctorsBean getDoctor() { return doctor; }
        public void setDoctor(DoctorSearchBean.DoctorsBean doctor) { this.doctor = doctor; }
        public int getCount() { return count; }
        public void setCount(int count) { this.count = count; }
        public int getScore() { return score; }
        public void setScore(int score) { this.score = score; }
        public String getStartTime() { return startTime; }
        public void setStartTime(String startTime) { this.startTime = startTime; }
        public String getEndTime() { return endTime; }
        public void setEndTime(String endTime) { this.endTime = endTime; }
        public String getLongTime() { return longTime; }
        public void setLongTime(String longTime) { this.longTime = longTime; }
        public String getPoints() { return points; }
        public void setPoints(String points) { this.points = points; }
        public String getUpBloods() { return upBloods; }
        public void setUpBloods(String upBloods) { this.upBloods = upBloods; }
        public String getDownBloods() { return downBloods; }
        public void setDownBloods(String downBloods) { this.downBloods = downBloods; }
        public String getAngiocarpy() { return angiocarpy; }
        public void setAngiocarpy(String angiocarpy) { this.angiocarpy = angiocarpy; }
        public String getEmotional() { return emotional; }
        public void setEmotional(String emotional) { this.emotional = emotional; }
        public String getPhysical() { return physical; }
        public void setPhysical(String physical) { this.physical = physical; }
        public String getPsychological() { return psychological; }
        public void setPsychological(String psychological) { this.psychological = psychological; }
        public Object getDoctorComment() { return doctorComment; }
        public void setDoctorComment(Object doctorComment) { this.doctorComment = doctorComment; }
    }
}
