package com.ellatec.bean;

import java.io.Serializable;
import java.util.List;

public class PatientMine implements Serializable {
    private String status, msg;
    private List<PatientsBean> patients;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public List<PatientsBean> getPatients() { return patients; }
    public void setPatients(List<PatientsBean> patients) { this.patients = patients; }

    public static class PatientsBean implements Serializable {
        private DoctorBean doctor;
        private HospitalBean hospital;

        public DoctorBean getDoctor() { return doctor; }
        public void setDoctor(DoctorBean doctor) { this.doctor = doctor; }
        public HospitalBean getHospital() { return hospital; }
        public void setHospital(HospitalBean hospital) { this.hospital = hospital; }

        public static class DoctorBean implements Serializable {
            private String id, name, job, skill, appointmentPrice;
            private int level, state, appointmentSize;
            private double commentScore;
            private boolean ifAppointment, ifDiagnosis, ifCoupon;
            private UserBean user;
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
            public UserBean getUser() { return user; }
            public void setUser(UserBean user) { this.user = user; }
            public HospitalBean getHospital() { return hospital; }
            public void setHospital(HospitalBean hospital) { this.hospital = hospital; }

            public static class UserBean implements Serializable {
                private String photo;

                public String getPhoto() { return photo; }
                public void setPhoto(String photo) { this.photo = photo; }
            }

            public static class HospitalBean implements Serializable {
                private String name;

                public String getName() { return name; }
                public void setName(String name) { this.name = name; }
            }
        }

        public static class HospitalBean implements Serializable {
            private String name;

            public String getName() { return name; }
            public void setName(String name) { this.name = name; }
        }
    }
}
