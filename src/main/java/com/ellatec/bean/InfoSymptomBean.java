package com.ellatec.bean;

import java.io.Serializable;
import java.util.List;

public class InfoSymptomBean implements Serializable {
    private String status, msg;
    private List<String> symptoms;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public List<String> getSymptoms() { return symptoms; }
    public void setSymptoms(List<String> symptoms) { this.symptoms = symptoms; }
}
