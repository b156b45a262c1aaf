package tmsdk.common.module.aresengine;

/**
 * Stand-in for the security SDK's keyword list: whether a text holds one of the keywords.
 */
public interface IKeyWordDao {
    boolean contains(String text);
}
