/*
 * Holds one diagnosis as DiagnosisMineBean's summary record, without the detail fields of
 * DiagnosisViewBean.
 */
package com.ellatec.bean;

public class DiagnosisSaveBean extends PublicBean {
    private DiagnosisMineBean.DiagnosisesBean diagnosis;

    public DiagnosisMineBean.DiagnosisesBean getDiagnosis() { return diagnosis; }
    public void setDiagnosis(DiagnosisMineBean.DiagnosisesBean diagnosis) { this.diagnosis = diagnosis; }
}
