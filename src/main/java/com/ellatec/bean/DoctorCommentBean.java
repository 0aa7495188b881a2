package com.ellatec.bean;

import java.io.Serializable;
import java.util.List;

public class DoctorCommentBean implements Serializable {
    private String status, msg;
    private List<DoctorCommentsBean> doctorComments;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public List<DoctorCommentsBean> getDoctorComments() { return doctorComments; }
    public void setDoctorComments(List<DoctorCommentsBean> doctorComments) { this.doctorComments = doctorComments; }

    public static class DoctorCommentsBean implements Serializable {
        private String content, addTime;
        private float score;
        private DoctorBean doctor;

        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
        public String getAddTime() { return addTime; }
        public void setAddTime(String addTime) { this.addTime = addTime; }
        public float getScore() { return score; }
        public void setScore(float score) { this.score = score; }
        public DoctorBean getDoctor() { return doctor; }
        public void setDoctor(DoctorBean doctor) { this.doctor = doctor; }

        public static class DoctorBean implements Serializable {
            private String name;

            public String getName() { return name; }
            public void setName(String name) { this.name = name; }
        }
    }
}
