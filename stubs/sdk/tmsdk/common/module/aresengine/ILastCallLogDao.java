package tmsdk.common.module.aresengine;

/**
 * Stand-in for the security SDK's last-call record (no call interceptor is added).
 */
public interface ILastCallLogDao {
}
