package com.miui.internal.variable;

import android.os.Build;
import android.util.Log;

import java.util.EnumMap;

/**
 * Makes the variable class for this Android version: the class of the given name in the package
 * v<N> beside this one, for the highest N that exists up to the running SDK level.
 */
public abstract class AbsClassFactory {
    private static final int OLDEST = 14;
    private static final EnumMap<AbsClassFactory$VariableClass, AbsClassFactory> sFactories =
            new EnumMap<AbsClassFactory$VariableClass, AbsClassFactory>(AbsClassFactory$VariableClass.class);

    public abstract Object get();

    protected static void addFactory(AbsClassFactory$VariableClass variableClass, AbsClassFactory factory) {
        synchronized (sFactories) {
            sFactories.put(variableClass, factory);
        }
    }

    /**
     * Null when no version of the class is there.
     */
    protected Object create(String className) {
        for (int version = Build.VERSION.SDK_INT; version >= OLDEST; version--) {
            try {
                return Class.forName("com.miui.internal.variable.v" + version + "." + className)
                        .newInstance();
            } catch (ClassNotFoundException e) {
                // no version for this level; try an older one
            } catch (ReflectiveOperationException e) {
                Log.e("AbsClassFactory", "cannot make " + className, e);
                return null;
            }
        }
        return null;
    }

    /**
     * A framework class by name; null, reported, when this Android version lacks it.
     */
    static Class<?> classOf(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            VariableExceptionHandler.INSTANCE.onThrow(name, e);
            return null;
        }
    }
}
