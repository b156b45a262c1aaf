package tmsdk.common.module.aresengine;

/**
 * Stand-in for the security SDK's call record.
 */
public class CallLogEntity extends TelephonyEntity {
}
