/*
 * Holds the jobs as a plain list of strings, beside what PublicBean carries.
 */
package com.ellatec.bean;

import java.util.List;

public class InfoJobBean extends PublicBean {
    private List<String> jobs;

    public List<String> getJobs() { return jobs; }
    public void setJobs(List<String> jobs) { this.jobs = jobs; }
}
