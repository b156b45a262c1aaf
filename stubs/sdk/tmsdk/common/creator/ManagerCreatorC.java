package tmsdk.common.creator;

import java.util.HashMap;

/**
 * Stand-in for the security SDK's manager factory: one live instance of each manager class.
 */
public final class ManagerCreatorC {
    private static final HashMap<Class<?>, Object> sManagers = new HashMap<Class<?>, Object>();

    private ManagerCreatorC() {
    }

    public static synchronized <T> T getManager(Class<T> type) {
        Object manager = sManagers.get(type);
        if (manager == null) {
            try {
                manager = type.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no manager " + type, e);
            }
            sManagers.put(type, manager);
        }
        return type.cast(manager);
    }
}
