package tmsdk.common.module.aresengine;

/**
 * Stand-in for the security SDK's SMS record: sender number, body and date.
 */
public class SmsEntity extends TelephonyEntity {
    public String body;
    public long date;
}
