package com.ellatec.bean;

import java.io.Serializable;

public class AppointmentViewBean implements Serializable {
    private String status, msg;
    private AppointmentBean appointment;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public AppointmentBean getAppointment() { return appointment; }
    public void setAppointment(AppointmentBean appointment) { this.appointment = appointment; }

    public static class AppointmentBean implements Serializable {
        private int state;
        private String rejectReason, startTime, endTime, addTime, waitPay, description;
        private DoctorBean doctor;

        public int getState() { return state; }
        public void setState(int state) { this.state = state; }
        public String getRejectReason() { return rejectReason; }
        public void setRejectReason(String rejectReason) { this.rejectReason = rejectReason; }
        public String getStartTime() { return startTime; }
        public void setStartTime(String startTime) { this.startTime = startTime; }
        public String getEndTime() { return endTime; }
        public void setEndTime(String endTime) { this.endTime = endTime; }
        public String getAddTime() { return addTime; }
        public void setAddTime(String addTime) { this.addTime = addTime; }
        public String getWaitPay() { return waitPay; }
        public void setWaitPay(String waitPay) { this.waitPay = waitPay; }
        public String getDescription() { return description; }
        public void setDescription(String description) { this.description = description; }
        public DoctorBean getDoctor() { return doctor; }
        public void setDoctor(DoctorBean doctor) { this.doctor = doctor; }

        public static class DoctorBean implements Serializable {
            private String name;
            private HospitalBean hospital;

            public String getName() { return name; }
            public void setName(String name) { this.name = name; }
            public HospitalBean getHospital() { return hospital; }
            public void setHospital(HospitalBean hospital) { this.hospital = hospital; }

            public static class HospitalBean implements Serializable {
                private String address;

                public String getAddress() { return address; }
                public void setAddress(String address) { this.address = address; }
            }
        }
    }
}
