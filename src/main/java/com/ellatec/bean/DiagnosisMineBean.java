/*
 * Holds a list of diagnoses, each a Serializable summary of id, add time, state and doctor.
 */
package com.ellatec.bean;

import java.io.Serializable;
import java.util.List;

public class DiagnosisMineBean extends PublicBean {
    private List<DiagnosisesBean> diagnosises;

    public List<DiagnosisesBean> getDiagnosises() { return diagnosises; }
    public void setDiagnosises(List<DiagnosisesBean> diagnosises) { this.diagnosises = diagnosises; }

    /**
     * This record is the base of DiagnosisViewBean.DiagnosisesBean and the single field of
     * DiagnosisSaveBean, so a field added here shows up in both.
     */
    public static class DiagnosisesBean implements Serializable {
        private String id, addTime;
        /**
         * state is an int with no named values in this code, and it reads 0 when unset.
         */
        private int state;
        private DoctorSearchBean.DoctorsBean doctor;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getAddTime() { return addTime; }
        public void setAddTime(String addTime) { this.addTime = addTime; }
        public int getState() { return state; }
        public void setState(int state) { this.state = state; }
        public DoctorSearchBean.DoctorsBean getDoctor() { return doctor; }
        public void setDoctor(DoctorSearchBean.DoctorsBean doctor) { this.doctor = doctor; }
    }
}
