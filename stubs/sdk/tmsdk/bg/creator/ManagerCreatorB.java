package tmsdk.bg.creator;

import tmsdk.common.creator.ManagerCreatorC;

/**
 * Stand-in for the security SDK's background manager factory: the same live instances as the
 * common one.
 */
public final class ManagerCreatorB {
    private ManagerCreatorB() {
    }

    public static <T> T getManager(Class<T> type) {
        return ManagerCreatorC.getManager(type);
    }
}
