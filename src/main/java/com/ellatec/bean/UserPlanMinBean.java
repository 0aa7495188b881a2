/*
 * Carries a list of a user's plans with the inherited status and message. Each entry pairs a plan,
 * in the PlanSeachBean list shape, with a single prescription and with int sequence and count
 * values.
 */
package com.ellatec.bean;

import java.io.Serializable;
import java.util.List;

public class UserPlanMinBean extends PublicBean {
    private List<UserPlansBean> userPlans;

    public List<UserPlansBean> getUserPlans() { return userPlans; }
    public void setUserPlans(List<UserPlansBean> userPlans) { this.userPlans = userPlans; }

    public static class UserPlansBean implements Serializable {
        private PlanSeachBean.PlansBean plan;
        /**
         * Refers to the top-level PlanPrescriptionsBean, not the nested subclass inside
         * PlanSeachBean.PlansBean.
         */
        private PlanPrescriptionsBean planPrescription;
        /**
         * Both read 0 when unset.
         */
        private int sequence, count;

        public PlanSeachBean.PlansBean getPlan() { return plan; }
        public void setPlan(PlanSeachBean.PlansBean plan) { this.plan = plan; }
        public PlanPrescriptionsBean getPlanPrescription() { return planPrescription; }
        public void setPlanPrescription(PlanPrescriptionsBean planPrescription) { this.planPrescription = planPrescription; }
        public int getSequence() { return sequence; }
        public void setSequence(int sequence) { this.sequence = sequence; }
        public int getCount() { return count; }
        public void setCount(int count) { this.count = count; }
    }
}
