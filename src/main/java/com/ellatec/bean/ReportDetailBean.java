package com.ellatec.bean;

import java.io.Serializable;
import java.util.List;

public class ReportDetailBean implements Serializable {
    private String status, msg;
    private ReportBean report;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public ReportBean getReport() { return report; }
    public void setReport(ReportBean report) { this.report = report; }

    public static class ReportBean implements Serializable {
        private String id, startTime, longTime;
        private int score;
        private UserBean user;
        private PlanBean plan;
        private List<AlarmCountsBean> alarmCounts;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getStartTime() { return startTime; }
        public void setStartTime(String startTime) { this.startTime = startTime; }
        public String getLongTime() { return longTime; }
        public void setLongTime(String longTime) { this.longTime = longTime; }
        public int getScore() { return score; }
        public void setScore(int score) { this.score = score; }
        public UserBean getUser() { return user; }
        public void setUser(UserBean user) { this.user = user; }
        public PlanBean getPlan() { return plan; }
        public void setPlan(PlanBean plan) { this.plan = plan; }
        public List<AlarmCountsBean> getAlarmCounts() { return alarmCounts; }
        public void setAlarmCounts(List<AlarmCountsBean> alarmCounts) { this.alarmCounts = alarmCounts; }

        public static class UserBean implements Serializable {
            private String id;

            public String getId() { return id; }
            public void setId(String id) { this.id = id; }
        }

        public static class PlanBean implements Serializable {
            private String id;

            public String getId() { return id; }
            public void setId(String id) { this.id = id; }
        }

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
