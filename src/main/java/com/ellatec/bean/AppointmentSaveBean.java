package com.ellatec.bean;

import java.io.Serializable;

public class AppointmentSaveBean implements Serializable {
    private String status, msg;
    private AppointmentBean appointment;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public AppointmentBean getAppointment() { return appointment; }
    public void setAppointment(AppointmentBean appointment) { this.appointment = appointment; }

    public static class AppointmentBean implements Serializable {
        private String id;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
    }
}
