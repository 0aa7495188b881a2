package com.ellatec.bean;

import java.io.Serializable;
import java.util.List;

public class ThirdPartyBean implements Serializable {
    private String status, msg;
    private List<ThirdPartiesBean> thirdParties;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public List<ThirdPartiesBean> getThirdParties() { return thirdParties; }
    public void setThirdParties(List<ThirdPartiesBean> thirdParties) { this.thirdParties = thirdParties; }

    public static class ThirdPartiesBean implements Serializable {
        private String platform, username;

        public String getPlatform() { return platform; }
        public void setPlatform(String platform) { this.platform = platform; }
        public String getUsername() { return username; }
        public void setUsername(String username) { this.username = username; }
    }
}
