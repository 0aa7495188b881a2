/*
 * Holds a list of plans alongside the status and message fields inherited from PublicBean. Each
 * PlansBean carries the plan's text fields, an int total, a doctor record reused from
 * DoctorSearchBean and its prescription list. PlanViewBean, ReportMineBean and UserPlanMinBean
 * reuse PlansBean as their plan type, so a field added or changed here reaches all of them.
 */
package com.ellatec.bean;

import java.io.Serializable;
import java.util.List;

public class PlanSeachBean extends PublicBean {
    private List<PlansBean> plans;

    public List<PlansBean> getPlans() { return plans; }
    public void setPlans(List<PlansBean> plans) { this.plans = plans; }

    public static class PlansBean implements Serializable {
        /**
         * Duration is kept as text, not a number.
         */
        private String id, name, type, category, description, duration;
        /**
         * Reads 0 when the value was never set.
         */
        private int total;
        private DoctorSearchBean.DoctorsBean doctor;
        /**
         * Inside PlansBean the simple name means the nested subclass declared below, not the
         * top-level class of the same name.
         */
        private List<PlanPrescriptionsBean> planPrescriptions;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getType() { return type; }
        public void setType(String type) { this.type = type; }
        public String getCategory() { return category; }
        public void setCategory(String category) { this.category = category; }
        public String getDescription() { return description; }
        public void setDescription(String description) { this.description = description; }
        public String getDuration() { return duration; }
        public void setDuration(String duration) { this.duration = duration; }
        public int getTotal() { return total; }
        public void setTotal(int total) { this.total = total; }
        public DoctorSearchBean.DoctorsBean getDoctor() { return doctor; }
        public void setDoctor(DoctorSearchBean.DoctorsBean doctor) { this.doctor = doctor; }
        public List<PlanPrescriptionsBean> getPlanPrescriptions() { return planPrescriptions; }
        public void setPlanPrescriptions(List<PlanPrescriptionsBean> planPrescriptions) { this.planPrescriptions = planPrescriptions; }

        /**
         * Adds no members. The fully qualified name is required because this nested class shadows
         * the simple name within PlansBean.
         */
        public static class PlanPrescriptionsBean extends com.ellatec.bean.PlanPrescriptionsBean {}
    }
}
