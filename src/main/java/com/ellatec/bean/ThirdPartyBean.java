/*
 * Carries a list of third-party accounts, each a platform and username pair, alongside the
 * inherited status and message.
 */
package com.ellatec.bean;

import java.io.Serializable;
import java.util.List;

public class ThirdPartyBean extends PublicBean {
    private List<ThirdPartiesBean> thirdParties;

    public List<ThirdPartiesBean> getThirdParties() { return thirdParties; }
    public void setThirdParties(List<ThirdPartiesBean> thirdParties) { this.thirdParties = thirdParties; }

    public static class ThirdPartiesBean implements Serializable {
        /**
         * Both are plain strings; platform is not checked against any fixed set of values here.
         */
        private String platform, username;

        public String getPlatform() { return platform; }
        public void setPlatform(String platform) { this.platform = platform; }
        public String getUsername() { return username; }
        public void setUsername(String username) { this.username = username; }
    }
}
