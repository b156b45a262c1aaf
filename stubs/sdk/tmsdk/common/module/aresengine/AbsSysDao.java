package tmsdk.common.module.aresengine;

/**
 * Stand-in for the security SDK's access to system data: whether a number is a contact.
 */
public abstract class AbsSysDao {
    public abstract boolean isContact(String phonenum);
}
