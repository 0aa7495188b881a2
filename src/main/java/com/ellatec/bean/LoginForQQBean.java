/*
 * Holds three strings named openid, access_token and expires_in; nothing here parses expires_in as
 * a number.
 */
package com.ellatec.bean;

import java.io.Serializable;

public class LoginForQQBean implements Serializable {
    /**
     * The underscored names are kept as written, and the getters follow them, as in
     * getAccess_token.
     */
    private String openid, access_token, expires_in;

    public String getOpenid() { return openid; }
    public void setOpenid(String openid) { this.openid = openid; }
    public String getAccess_token() { return access_token; }
    public void setAccess_token(String access_token) { this.access_token = access_token; }
    public String getExpires_in() { return expires_in; }
    public void setExpires_in(String expires_in) { this.expires_in = expires_in; }
}
