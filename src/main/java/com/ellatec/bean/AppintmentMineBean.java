package com.ellatec.bean;

import java.io.Serializable;
import java.util.List;

public class AppintmentMineBean implements Serializable {
    private String status, msg;
    private List<AppointmentsBean> appointments;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public List<AppointmentsBean> getAppointments() { return appointments; }
    public void setAppointments(List<AppointmentsBean> appointments) { this.appointments = appointments; }

    public static class AppointmentsBean implements Serializable {
        private String id, updateTime;
        private int state;
        private DoctorBean doctor;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getUpdateTime() { return updateTime; }
        public void setUpdateTime(String updateTime) { this.updateTime = updateTime; }
        public int getState() { return state; }
        public void setState(int state) { this.state = state; }
        public DoctorBean getDoctor() { return doctor; }
        public void setDoctor(DoctorBean doctor) { this.doctor = doctor; }

        public static class DoctorBean implements Serializable {
            private String name, job;
            private int level;
            private double commentScore;
            private UserBean user;
            private HospitalBean hospital;

            public String getName() { return name; }
            public void setName(String name) { this.name = name; }
            public String getJob() { return job; }
            public void setJob(String job) { this.job = job; }
            public int getLevel() { return level; }
            public void setLevel(int level) { this.level = level; }
            public double getCommentScore() { return commentScore; }
            public void setCommentScore(double commentScore) { this.commentScore = commentScore; }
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
    }
}
