/*
 * Holds one plan order record whose only field is a string id.
 */
package com.ellatec.bean;

import java.io.Serializable;

public class PlanOrderSaveBeab extends PublicBean {
    private PlanOrderBean planOrder;

    public PlanOrderBean getPlanOrder() { return planOrder; }
    public void setPlanOrder(PlanOrderBean planOrder) { this.planOrder = planOrder; }

    public static class PlanOrderBean implements Serializable {
        /**
         * The id is a string here, unlike the double id of DiagnosisViewBean's PlanBean.
         */
        private String id;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
    }
}
