/*
 * Holds the tokens and identity from a successful service login, plus a clock offset worked out
 * from the server's utc_time during construction.
 */
package com.xiaomi.mms.channel.account;

public class Credentials {
    public String miliaoId;
    public String sid;

    public String passToken;
    public String serviceToken;
    // miliao token
    public String token;
    public String security;
    public String nickname;
    // local time minus the server's utc_time, 0 if it could not be parsed
    public long timeOffset = 0;

    public Credentials(String miliaoId, String sid, String passToken,
                       String serviceToken, String token, String security, String nickname, String timeStamp) {
        this.miliaoId = miliaoId;
        this.sid = sid;
        this.passToken = passToken;
        this.serviceToken = serviceToken;
        this.token = token;
        this.security = security;
        this.nickname = nickname;

        this.timeOffset = computeTimeOffset(timeStamp);
    }

    /**
     * Parses the stamp as milliseconds and subtracts it from the current time. A local clock of
     * 1,000,500 and a stamp of "1000000" give 500. A null, empty or non-numeric stamp makes
     * parseLong throw, which leaves 0.
     */
    public static long computeTimeOffset(String timeStamp) {
        long timeOffset = 0;
        try {
            timeOffset = System.currentTimeMillis() - Long.parseLong(timeStamp);
        } catch (NumberFormatException e) {

        }
        return timeOffset;
    }
}
