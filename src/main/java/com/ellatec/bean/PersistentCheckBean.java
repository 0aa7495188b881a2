package com.ellatec.bean;

import java.io.Serializable;

public class PersistentCheckBean implements Serializable {
    private String status, msg;
    private EegBean eeg;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public EegBean getEeg() { return eeg; }
    public void setEeg(EegBean eeg) { this.eeg = eeg; }

    public static class EegBean implements Serializable {
        private String imgs;

        public String getImgs() { return imgs; }
        public void setImgs(String imgs) { this.imgs = imgs; }
    }
}
