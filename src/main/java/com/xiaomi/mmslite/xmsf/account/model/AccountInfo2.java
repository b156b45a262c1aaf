package com.xiaomi.mmslite.xmsf.account.model;

/**
 * The outcome of a login: the user id and pass token, and for a service other than the passport
 * the service token with its security.
 */
public class AccountInfo2 {
    private final String userId;
    private final String passToken;
    private final String serviceToken;
    private final String security;
    private final String psecurity;
    private final String location;

    public AccountInfo2(String userId, String passToken, String serviceToken, String security,
            String psecurity) {
        this(userId, passToken, serviceToken, security, psecurity, null);
    }

    public AccountInfo2(String userId, String passToken, String psecurity) {
        this(userId, passToken, null, null, psecurity, null);
    }

    /**
     * A passport login, with the location that hands out service tokens.
     */
    public AccountInfo2(String userId, String passToken, String psecurity, String location) {
        this(userId, passToken, null, null, psecurity, location);
    }

    private AccountInfo2(String userId, String passToken, String serviceToken, String security,
            String psecurity, String location) {
        this.userId = userId;
        this.passToken = passToken;
        this.serviceToken = serviceToken;
        this.security = security;
        this.psecurity = psecurity;
        this.location = location;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassToken() {
        return passToken;
    }

    public String getServiceToken() {
        return serviceToken;
    }

    public String getSecurity() {
        return security;
    }

    public String getPsecurity() {
        return psecurity;
    }
}
