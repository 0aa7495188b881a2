/*
 * Holds a list of doctors. Its nested DoctorsBean is the doctor record the other beans share:
 * appointments, coupons, diagnoses, doctor comments and patients all point to it. Its HospitalBean
 * also serves coupons and patients.
 */
package com.ellatec.bean;

import java.io.Serializable;
import java.util.List;

public class DoctorSearchBean extends PublicBean {
    private List<DoctorsBean> doctors;

    public List<DoctorsBean> getDoctors() { return doctors; }
    public void setDoctors(List<DoctorsBean> doctors) { this.doctors = doctors; }

    /**
     * Changing this record changes every bean that holds a doctor.
     */
    public static class DoctorsBean implements Serializable {
        /**
         * appointmentPrice and distance are strings, so any arithmetic or unit handling takes
         * place outside the bean.
         */
        private String id, name, job, skill, appointmentPrice, distance;
        /**
         * level, state and appointmentSize read 0 when unset, so 0 cannot tell an unset value from
         * a real zero.
         */
        private int level, state, appointmentSize;
        /**
         * commentScore is a double, while DoctorCommentsBean keeps each score as a float.
         */
        private double commentScore;
        /**
         * The three flags read false when unset, and their getters are named isIfAppointment,
         * isIfDiagnosis and isIfCoupon.
         */
        private boolean ifAppointment, ifDiagnosis, ifCoupon;
        /**
         * A doctor's account uses the same UserBean type as the signed-in user in LoginBean.
         */
        private LoginBean.UserBean user;
        private HospitalBean hospital;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getJob() { return job; }
        public void setJob(String job) { this.job = job; }
        public String getSkill() { return skill; }
        public void setSkill(String skill) { this.skill = skill; }
        public String getAppointmentPrice() { return appointmentPrice; }
        public void setAppointmentPrice(String appointmentPrice) { this.appointmentPrice = appointmentPrice; }
        public String getDistance() { return distance; }
        public void setDistance(String distance) { this.distance = distance; }
        public int getLevel() { return level; }
        public void setLevel(int level) { this.level = level; }
        public int getState() { return state; }
        public void setState(int state) { this.state = state; }
        public int getAppointmentSize() { return appointmentSize; }
        public void setAppointmentSize(int appointmentSize) { this.appointmentSize = appointmentSize; }
        public double getCommentScore() { return commentScore; }
        public void setCommentScore(double commentScore) { this.commentScore = commentScore; }
        public boolean isIfAppointment() { return ifAppointment; }
        public void setIfAppointment(boolean ifAppointment) { this.ifAppointment = ifAppointment; }
        public boolean isIfDiagnosis() { return ifDiagnosis; }
        public void setIfDiagnosis(boolean ifDiagnosis) { this.ifDiagnosis = ifDiagnosis; }
        public boolean isIfCoupon() { return ifCoupon; }
        public void setIfCoupon(boolean ifCoupon) { this.ifCoupon = ifCoupon; }
        public LoginBean.UserBean getUser() { return user; }
        public void setUser(LoginBean.UserBean user) { this.user = user; }
        public HospitalBean getHospital() { return hospital; }
        public void setHospital(HospitalBean hospital) { this.hospital = hospital; }

        /**
         * It holds only a name and an address, and CouponsBean and PatientsBean also hold it
         * directly.
         */
        public static class HospitalBean implements Serializable {
            private String name, address;

            public String getName() { return name; }
            public void setName(String name) { this.name = name; }
            public String getAddress() { return address; }
            public void setAddress(String address) { this.address = address; }
        }
    }
}
