package com.ellatec.bean;

import java.io.Serializable;

public class DiagnosisSaveBean implements Serializable {
    private String status, msg;
    private DiagnosisBean diagnosis;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public DiagnosisBean getDiagnosis() { return diagnosis; }
    public void setDiagnosis(DiagnosisBean diagnosis) { this.diagnosis = diagnosis; }

    public static class DiagnosisBean implements Serializable {
        private String id;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
    }
}
