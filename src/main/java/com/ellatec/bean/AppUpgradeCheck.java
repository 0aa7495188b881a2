package com.ellatec.bean;

import java.io.Serializable;

public class AppUpgradeCheck implements Serializable {
    private String status, msg;
    private AppUpgradeBean appUpgrade;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public AppUpgradeBean getAppUpgrade() { return appUpgrade; }
    public void setAppUpgrade(AppUpgradeBean appUpgrade) { this.appUpgrade = appUpgrade; }

    public static class AppUpgradeBean implements Serializable {
        private String url;

        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
    }
}
