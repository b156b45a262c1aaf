package com.xiaomi.common.library.reflect;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reaches hidden fields and methods by name. A failure is logged and gives null, so callers need
 * no try block.
 */
public class ReflectionInvoker {
    private static final String TAG = "ReflectionInvoker";

    public static Object getField(Object obj, String name) {
        return getField(obj, name, obj.getClass());
    }

    /**
     * Reads the field as declared in clazz or one of its superclasses.
     */
    public static Object getField(Object obj, String name, Class<?> clazz) {
        try {
            return findField(clazz, name).get(obj);
        } catch (Exception e) {
            Log.w(TAG, "getField " + name, e);
            return null;
        }
    }

    public static void setField(Class<?> clazz, String name, Object obj, Object value) {
        try {
            findField(clazz, name).set(obj, value);
        } catch (Exception e) {
            Log.w(TAG, "setField " + name, e);
        }
    }

    public static Object invokeMethod(Object obj, String name) {
        return invokeMethod(obj.getClass(), obj, name, new Class<?>[0], new Object[0]);
    }

    public static Object invokeMethod(Class<?> clazz, Object obj, String name, Class<?>[] types, Object[] args) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, types);
                method.setAccessible(true);
                return method.invoke(obj, args);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (Exception e) {
                Log.w(TAG, "invokeMethod " + name, e);
                return null;
            }
        }
        Log.w(TAG, "invokeMethod: no method " + name);
        return null;
    }

    /**
     * Calls the method of clazz whose parameter types are the arguments' classes.
     */
    public static Object invoke(Class<?> clazz, Object obj, String name, Object... args) {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i].getClass();
        }
        return invokeMethod(clazz, obj, name, types, args);
    }

    private static Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
