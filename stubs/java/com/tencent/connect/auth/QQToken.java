// Stand-in for the QQ SDK's com.tencent.connect.auth.QQToken: the openid and access token of a QQ session.
package com.tencent.connect.auth;

public class QQToken {
    private String openId, accessToken;

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }
}
