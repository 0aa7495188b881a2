package com.ellatec.bean;

import java.io.Serializable;
import java.util.List;

public class InfoJobBean implements Serializable {
    private String status, msg;
    private List<String> jobs;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public List<String> getJobs() { return jobs; }
    public void setJobs(List<String> jobs) { this.jobs = jobs; }
}
