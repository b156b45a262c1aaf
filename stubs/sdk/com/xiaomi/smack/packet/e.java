package com.xiaomi.smack.packet;

/**
 * Stand-in for the push SDK's packet error: the reason the server gives.
 */
public class e {
    private final String reason;

    e(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }
}
