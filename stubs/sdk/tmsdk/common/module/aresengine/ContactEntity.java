package tmsdk.common.module.aresengine;

/**
 * Stand-in for the security SDK's list entry: a number.
 */
public class ContactEntity {
    public String phonenum;
}
