package tmsdk.common.module.aresengine;

/**
 * Stand-in for the security SDK's entity converter; the stand-in filter takes SMS records as they
 * are, so it asks nothing of it.
 */
public interface IEntityConverter {
}
