/* Stand-in for the EZVIZ (萤石) open SDK, written for this project's tests: an access token. */
package com.videogo.openapi.bean;

public class EZAccessToken {
    private final String accessToken;
    private final int expire;

    public EZAccessToken(String accessToken, int expire) {
        this.accessToken = accessToken;
        this.expire = expire;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getExpire() {
        return expire;
    }
}
