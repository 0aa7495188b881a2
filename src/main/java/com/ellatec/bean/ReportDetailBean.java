/*
 * Carries one report with the inherited status and message. ReportBean extends
 * ReportMineBean.ReportsBean, so it has every field of a report-list entry plus the user it
 * belongs to and a list of alarm-count entries. Each alarm-count entry holds only string fields.
 */
package com.ellatec.bean;

import java.io.Serializable;
import java.util.List;

public class ReportDetailBean extends PublicBean {
    private ReportBean report;

    public ReportBean getReport() { return report; }
    public void setReport(ReportBean report) { this.report = report; }

    /**
     * Plan, doctor, score, time and measure fields are all inherited. Only the user and the alarm
     * counts are added here.
     */
    public static class ReportBean extends ReportMineBean.ReportsBean {
        private LoginBean.UserBean user;
        private List<AlarmCountsBean> alarmCounts;

        public LoginBean.UserBean getUser() { return user; }
        public void setUser(LoginBean.UserBean user) { this.user = user; }
        public List<AlarmCountsBean> getAlarmCounts() { return alarmCounts; }
        public void setAlarmCounts(List<AlarmCountsBean> alarmCounts) { this.alarmCounts = alarmCounts; }

        /**
         * Sequence is a String here, unlike the int sequence in UserPlanMinBean.UserPlansBean.
         */
        public static class AlarmCountsBean implements Serializable {
            private String id, name, type, sequence;

            public String getId() { return id; }
            public void setId(String id) { this.id = id; }
            public String getName() { return name; }
            public void setName(String name) { this.name = name; }
            public String getType() { return type; }
            public void setType(String type) { this.type = type; }
            public String getSequence() { return sequence; }
            public void setSequence(String sequence) { this.sequence = sequence; }
        }
    }
}
