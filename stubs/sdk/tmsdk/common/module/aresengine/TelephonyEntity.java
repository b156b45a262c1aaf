package tmsdk.common.module.aresengine;

/**
 * Stand-in for the security SDK's telephony record: the other party's number.
 */
public class TelephonyEntity {
    public String phonenum;
}
