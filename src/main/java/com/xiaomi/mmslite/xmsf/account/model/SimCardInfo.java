/*
 * Holds a SIM's IMSI and phone number, fixed at construction, plus a phone ticket that starts as
 * an empty string and can be replaced.
 */
package com.xiaomi.mmslite.xmsf.account.model;

public final class SimCardInfo {
    private String phoneTicket;
    private final String imsi;
    private final String phoneNumber;

    public SimCardInfo(String imsi, String phoneNumber) {
        this.phoneTicket = "";
        this.imsi = imsi;
        this.phoneNumber = phoneNumber;
    }

    public String getImsi() {
        return this.imsi;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public String getPhoneTicket() {
        return this.phoneTicket;
    }

    /**
     * The ticket takes part in equals and hashCode. Changing it on an instance already stored in a
     * hash-based set or map leaves that instance filed under its old hash.
     */
    public void setPhoneTicket(String phoneTicket) {
        this.phoneTicket = phoneTicket;
    }

    @Override
    public String toString() {
        return "SimCardInfo{imsi='" + this.imsi + '\'' + ", phoneNumber='" + this.phoneNumber + '\'' + ", phoneTicket=" + this.phoneTicket + '}';
    }

    /**
     * Two instances are equal when ticket, IMSI and phone number all match, where null matches
     * only null.
     */
    @Override
    public boolean equals(Object o) {
        boolean z = false;
        if (this != o) {
            if (o != null && getClass() == o.getClass()) {
                SimCardInfo that = (SimCardInfo) o;
                if (this.phoneTicket != null ? !this.phoneTicket.equals(that.phoneTicket) : that.phoneTicket != null) {
                    return z;
                }
                if (this.imsi != null) {
                    if (!this.imsi.equals(that.imsi)) {
                        return z;
                    }
                } else if (that.imsi != null) {
                    return z;
                }
                if (this.phoneNumber != null) {
                    z = this.phoneNumber.equals(that.phoneNumber);
                } else if (that.phoneNumber == null) {
                    z = true;
                }
            }
            return z;
        }
        z = true;
        return z;
    }

    /**
     * Combines the same three fields as equals as ((imsi * 31) + phone) * 31 + ticket, counting
     * each null as 0. With a null IMSI, a null number and the initial empty ticket, the result is
     * 0.
     */
    @Override
    public int hashCode() {
        int hashCode;
        int i = 0;
        if (this.imsi != null) {
            hashCode = this.imsi.hashCode();
        } else {
            hashCode = 0;
        }
        int result = hashCode * 31;
        if (this.phoneNumber != null) {
            hashCode = this.phoneNumber.hashCode();
        } else {
            hashCode = 0;
        }
        result = (result + hashCode) * 31;
        if (this.phoneTicket != null) {
            i = this.phoneTicket.hashCode();
        }
        return result + i;
    }
}
