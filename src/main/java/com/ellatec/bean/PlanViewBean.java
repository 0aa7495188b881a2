/*
 * Wraps a single plan, typed as an empty subclass of PlanSeachBean.PlansBean, with the inherited
 * status and message.
 */
package com.ellatec.bean;

public class PlanViewBean extends PublicBean {
    private PlanBean plan;

    public PlanBean getPlan() { return plan; }
    public void setPlan(PlanBean plan) { this.plan = plan; }

    public static class PlanBean extends PlanSeachBean.PlansBean {}
}
