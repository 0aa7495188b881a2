/*
 * Holds a list of course reports.
 */
package com.ellatec.bean;

import java.util.List;

public class CourseReportBean extends PublicBean {
    private List<CourseReportsBean> courseReports;

    public List<CourseReportsBean> getCourseReports() { return courseReports; }
    public void setCourseReports(List<CourseReportsBean> courseReports) { this.courseReports = courseReports; }

    /**
     * Declares no members of its own; every field comes from ReportMineBean.ReportsBean.
     */
    public static class CourseReportsBean extends ReportMineBean.ReportsBean {}
}
