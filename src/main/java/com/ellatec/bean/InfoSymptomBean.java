/*
 * Holds the symptoms as a plain list of strings, beside what PublicBean carries, and has the same
 * shape as InfoJobBean.
 */
package com.ellatec.bean;

import java.util.List;

public class InfoSymptomBean extends PublicBean {
    private List<String> symptoms;

    public List<String> getSymptoms() { return symptoms; }
    public void setSymptoms(List<String> symptoms) { this.symptoms = symptoms; }
}
