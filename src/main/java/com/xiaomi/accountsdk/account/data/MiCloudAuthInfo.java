package com.xiaomi.accountsdk.account.data;

/**
 * What an implicit-grant authorization hands back: the access token and its terms.
 */
public class MiCloudAuthInfo {
    private String accessToken;
    private int expires;
    private String scope;
    private String tokenType;
    private String macKey;
    private String macAlgorithm;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpires(int expires) {
        this.expires = expires;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public void setMacKey(String macKey) {
        this.macKey = macKey;
    }

    public void setMacAlgorithm(String macAlgorithm) {
        this.macAlgorithm = macAlgorithm;
    }
}
