// Stand-in for the QQ SDK's com.tencent.connect.auth.QQToken: the QQ session that UserInfo is made with.
package com.tencent.connect.auth;

public class QQToken {
}
