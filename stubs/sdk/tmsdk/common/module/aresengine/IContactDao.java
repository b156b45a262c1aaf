package tmsdk.common.module.aresengine;

/**
 * Stand-in for the security SDK's number list (white, black or private): whether it holds a
 * number.
 */
public interface IContactDao<T extends ContactEntity> {
    boolean contains(String phonenum);
}
