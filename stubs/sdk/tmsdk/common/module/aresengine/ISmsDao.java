package tmsdk.common.module.aresengine;

/**
 * Stand-in for the security SDK's store of intercepted SMS: keeps one, returning its row id.
 */
public interface ISmsDao<T extends SmsEntity> {
    long insert(SmsEntity entity);
}
