package com.ellatec.bean;

import java.io.Serializable;
import java.util.List;

public class CourseReportBean implements Serializable {
    private String status, msg;
    private List<CourseReportsBean> courseReports;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public List<CourseReportsBean> getCourseReports() { return courseReports; }
    public void setCourseReports(List<CourseReportsBean> courseReports) { this.courseReports = courseReports; }

    public static class CourseReportsBean implements Serializable {
        private String id;
        private PlanBean plan;
        private DoctorBean doctor;
        private int count;
        private String startTime, endTime, longTime, points, upBloods, downBloods, angiocarpy, emotional, physical, psychological;
        private Object doctorComment;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public PlanBean getPlan() { return plan; }
        public void setPlan(PlanBean plan) { this.plan = plan; }
        public DoctorBean getDoctor() { return doctor; }
        public void setDoctor(DoctorBean doctor) { this.doctor = doctor; }
        public int getCount() { return count; }
        public void setCount(int count) { this.count = count; }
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

        public static class PlanBean implements Serializable {
            private String id, name, type;
            private int total;

            public String getId() { return id; }
            public void setId(String id) { this.id = id; }
            public String getName() { return name; }
            public void setName(String name) { this.name = name; }
            public String getType() { return type; }
            public void setType(String type) { this.type = type; }
            public int getTotal() { return total; }
            public void setTotal(int total) { this.total = total; }
        }

        public static class DoctorBean implements Serializable {
            private String id, name;

            public String getId() { return id; }
            public void setId(String id) { this.id = id; }
            public String getName() { return name; }
            public void setName(String name) { this.name = name; }
        }
    }
}
