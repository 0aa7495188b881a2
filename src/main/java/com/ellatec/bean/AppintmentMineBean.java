/*
 * Holds a list of appointments, each a small Serializable record that
 * AppointmentViewBean.AppointmentBean reuses and extends.
 */
package com.ellatec.bean;

import java.io.Serializable;
import java.util.List;

public class AppintmentMineBean extends PublicBean {
    private List<AppointmentsBean> appointments;

    public List<AppointmentsBean> getAppointments() { return appointments; }
    public void setAppointments(List<AppointmentsBean> appointments) { this.appointments = appointments; }

    public static class AppointmentsBean implements Serializable {
        /**
         * Both id and updateTime stay strings; no date parsing happens in the bean.
         */
        private String id, updateTime;
        /**
         * state is an int with no named values here, and it reads 0 when never set.
         */
        private int state;
        /**
         * The doctor reuses DoctorSearchBean's doctor record, hospital and user included.
         */
        private DoctorSearchBean.DoctorsBean doctor;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getUpdateTime() { return updateTime; }
        public void setUpdateTime(String updateTime) { this.updateTime = updateTime; }
        public int getState() { return state; }
        public void setState(int state) { this.state = state; }
        public DoctorSearchBean.DoctorsBean getDoctor() { return doctor; }
        public void setDoctor(DoctorSearchBean.DoctorsBean doctor) { this.doctor = doctor; }
    }
}
