package tmsdk.common.module.aresengine;

/**
 * Stand-in for the security SDK's store of intercepted calls (no call interceptor is added).
 */
public interface ICallLogDao<T extends CallLogEntity> {
}
