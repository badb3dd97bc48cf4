// Stand-in for the QQ SDK's QQToken: the session's access token and open id.
package com.tencent.connect.auth;

public class QQToken {
    public String accessToken;
    public String openId;
}
