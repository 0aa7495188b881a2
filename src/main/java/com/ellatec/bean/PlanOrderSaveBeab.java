package com.ellatec.bean;

import java.io.Serializable;

public class PlanOrderSaveBeab implements Serializable {
    private String status, msg;
    private PlanOrderBean planOrder;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public PlanOrderBean getPlanOrder() { return planOrder; }
    public void setPlanOrder(PlanOrderBean planOrder) { this.planOrder = planOrder; }

    public static class PlanOrderBean implements Serializable {
        private String id;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
    }
}
