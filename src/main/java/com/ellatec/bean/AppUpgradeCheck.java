/*
 * Holds, beside what PublicBean carries, one nested record whose single field is a url string.
 */
package com.ellatec.bean;

import java.io.Serializable;

public class AppUpgradeCheck extends PublicBean {
    private AppUpgradeBean appUpgrade;

    public AppUpgradeBean getAppUpgrade() { return appUpgrade; }
    public void setAppUpgrade(AppUpgradeBean appUpgrade) { this.appUpgrade = appUpgrade; }

    public static class AppUpgradeBean implements Serializable {
        private String url;

        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
    }
}
