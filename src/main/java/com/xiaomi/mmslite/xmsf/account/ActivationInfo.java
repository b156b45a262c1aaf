/*
 * Holds one SIM's activation data as volatile strings, so a write on one thread is seen by readers
 * on others.
 */
package com.xiaomi.mmslite.xmsf.account;

public final class ActivationInfo {
    public volatile String activatePhone;
    public volatile String securityToken;
    public volatile String serviceToken;
    public volatile String simIccId;
    public volatile String simUserId;
    public volatile String userId;

    /**
     * Needs all five fields non-null; simIccId is not checked, and empty strings still count.
     */
    public boolean isActivated() {
        if (this.userId == null || this.securityToken == null || this.activatePhone == null || this.simUserId == null || this.serviceToken == null) {
            return false;
        }
        return true;
    }
}
