/*
 * Holds one appointment in detail; AppointmentSaveBean shares this exact shape.
 */
package com.ellatec.bean;

public class AppointmentViewBean extends PublicBean {
    private AppointmentBean appointment;

    public AppointmentBean getAppointment() { return appointment; }
    public void setAppointment(AppointmentBean appointment) { this.appointment = appointment; }

    /**
     * Extends the list record, so it also carries id, updateTime, state and doctor, and it can
     * stand wherever an AppintmentMineBean.AppointmentsBean is expected.
     */
    public static class AppointmentBean extends AppintmentMineBean.AppointmentsBean {
        /**
         * All six are strings, waitPay and the three times included, so any number or date in them
         * is parsed by whoever reads them, not here.
         */
        private String rejectReason, startTime, endTime, addTime, waitPay, description;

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
    }
}
