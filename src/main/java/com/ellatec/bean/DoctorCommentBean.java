/*
 * Holds a list of comments on doctors, each with its text, time, score and doctor.
 */
package com.ellatec.bean;

import java.io.Serializable;
import java.util.List;

public class DoctorCommentBean extends PublicBean {
    private List<DoctorCommentsBean> doctorComments;

    public List<DoctorCommentsBean> getDoctorComments() { return doctorComments; }
    public void setDoctorComments(List<DoctorCommentsBean> doctorComments) { this.doctorComments = doctorComments; }

    public static class DoctorCommentsBean implements Serializable {
        /**
         * content and addTime are strings, and the time is left unparsed.
         */
        private String content, addTime;
        /**
         * The score is a float, while DoctorsBean keeps commentScore as a double; converting float
         * to double widens it without loss.
         */
        private float score;
        /**
         * The whole doctor record rides along with each comment.
         */
        private DoctorSearchBean.DoctorsBean doctor;

        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
        public String getAddTime() { return addTime; }
        public void setAddTime(String addTime) { this.addTime = addTime; }
        public float getScore() { return score; }
        public void setScore(float score) { this.score = score; }
        public DoctorSearchBean.DoctorsBean getDoctor() { return doctor; }
        public void setDoctor(DoctorSearchBean.DoctorsBean doctor) { this.doctor = doctor; }
    }
}
