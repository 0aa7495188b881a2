/*
 * Wraps one report with the inherited status and message. Its ReportBean is a
 * ReportMineBean.ReportsBean with an added course report taken from CourseReportBean.
 */
package com.ellatec.bean;

public class ReportSaveBean extends PublicBean {
    private ReportBean report;

    public ReportBean getReport() { return report; }
    public void setReport(ReportBean report) { this.report = report; }

    public static class ReportBean extends ReportMineBean.ReportsBean {
        private CourseReportBean.CourseReportsBean courseReport;

        public CourseReportBean.CourseReportsBean getCourseReport() { return courseReport; }
        public void setCourseReport(CourseReportBean.CourseReportsBean courseReport) { this.courseReport = courseReport; }
    }
}
