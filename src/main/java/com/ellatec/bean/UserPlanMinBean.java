package com.ellatec.bean;

import java.io.Serializable;
import java.util.List;

public class UserPlanMinBean implements Serializable {
    private String status, msg;
    private List<UserPlansBean> userPlans;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public List<UserPlansBean> getUserPlans() { return userPlans; }
    public void setUserPlans(List<UserPlansBean> userPlans) { this.userPlans = userPlans; }

    public static class UserPlansBean implements Serializable {
        private PlanBean plan;
        private PlanPrescriptionBean planPrescription;
        private int sequence, count;

        public PlanBean getPlan() { return plan; }
        public void setPlan(PlanBean plan) { this.plan = plan; }
        public PlanPrescriptionBean getPlanPrescription() { return planPrescription; }
        public void setPlanPrescription(PlanPrescriptionBean planPrescription) { this.planPrescription = planPrescription; }
        public int getSequence() { return sequence; }
        public void setSequence(int sequence) { this.sequence = sequence; }
        public int getCount() { return count; }
        public void setCount(int count) { this.count = count; }

        public static class PlanBean implements Serializable {
            private String id;
            private int total;

            public String getId() { return id; }
            public void setId(String id) { this.id = id; }
            public int getTotal() { return total; }
            public void setTotal(int total) { this.total = total; }
        }

        public static class PlanPrescriptionBean implements Serializable {
            private String id;

            public String getId() { return id; }
            public void setId(String id) { this.id = id; }
        }
    }
}
