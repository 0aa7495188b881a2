package com.ellatec.bean;

import java.io.Serializable;

public class ReportSaveBean implements Serializable {
    private String status, msg;
    private ReportBean report;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public ReportBean getReport() { return report; }
    public void setReport(ReportBean report) { this.report = report; }

    public static class ReportBean implements Serializable {
        private String id;
        private CourseReportBean courseReport;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public CourseReportBean getCourseReport() { return courseReport; }
        public void setCourseReport(CourseReportBean courseReport) { this.courseReport = courseReport; }

        public static class CourseReportBean implements Serializable {
            private String id;

            public String getId() { return id; }
            public void setId(String id) { this.id = id; }
        }
    }
}
