/*
 * Holds a list of patient entries, each linking a doctor and a hospital.
 */
package com.ellatec.bean;

import java.io.Serializable;
import java.util.List;

public class PatientMine extends PublicBean {
    private List<PatientsBean> patients;

    public List<PatientsBean> getPatients() { return patients; }
    public void setPatients(List<PatientsBean> patients) { this.patients = patients; }

    public static class PatientsBean implements Serializable {
        private DoctorSearchBean.DoctorsBean doctor;
        /**
         * The hospital is stored beside the doctor rather than read from doctor.getHospital(), so
         * the two references are independent and either one can be null.
         */
        private DoctorSearchBean.DoctorsBean.HospitalBean hospital;

        public DoctorSearchBean.DoctorsBean getDoctor() { return doctor; }
        public void setDoctor(DoctorSearchBean.DoctorsBean doctor) { this.doctor = doctor; }
        public DoctorSearchBean.DoctorsBean.HospitalBean getHospital() { return hospital; }
        public void setHospital(DoctorSearchBean.DoctorsBean.HospitalBean hospital) { this.hospital = hospital; }
    }
}
