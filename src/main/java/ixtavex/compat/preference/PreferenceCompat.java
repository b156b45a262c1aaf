/*
 * Reaches hidden members of android.preference.Preference by reflection. It toggles enabled state
 * on a view tree, sets the icon drawable and reads the icon resource id. It also keeps a
 * right-arrow flag in the preference's extras. Members are looked up once at class load and shared
 * by all calls.
 */
package ixtavex.compat.preference;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.Preference;
import android.view.View;

import com.miui.internal.variable.VariableExceptionHandler;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PreferenceCompat {
    private static Field iconResIdField;
    private static Field iconField;
    private static Method setEnabledStateOnViewsMethod;
    private static Method callChangeListenerMethod;

    static {
        // Lookups run in order, so one failure leaves that member and every later one null; a
        // later call then hits NullPointerException, which the RuntimeException handler reports.
        try {
            Class<?> clazz = Class.forName("android.preference.Preference");
            setEnabledStateOnViewsMethod =
                    clazz.getDeclaredMethod("setEnabledStateOnViews", View.class, boolean.class);
            setEnabledStateOnViewsMethod.setAccessible(true);
            callChangeListenerMethod = clazz.getDeclaredMethod("callChangeListener", Object.class);
            callChangeListenerMethod.setAccessible(true);
            iconField = clazz.getDeclaredField("mIcon");
            iconField.setAccessible(true);
            iconResIdField = clazz.getDeclaredField("mIconResId");
            iconResIdField.setAccessible(true);
        } catch (ClassNotFoundException e) {
            VariableExceptionHandler.INSTANCE.onThrow("Preference", e);
        } catch (NoSuchMethodException e) {
            VariableExceptionHandler.INSTANCE.onThrow("Preference", e);
        } catch (NoSuchFieldException e) {
            VariableExceptionHandler.INSTANCE.onThrow("Preference", e);
        }
    }

    public static void setEnabledOnViews(Preference preference, View view, boolean enabled) {
        try {
            setEnabledStateOnViewsMethod.invoke(preference, view, enabled);
        } catch (RuntimeException e) {
            VariableExceptionHandler.INSTANCE.onThrow("Preference", e);
        } catch (IllegalAccessException e) {
            VariableExceptionHandler.INSTANCE.onThrow("Preference", e);
        } catch (InvocationTargetException e) {
            VariableExceptionHandler.INSTANCE.onThrow("Preference", e);
        }
    }

    public static void setIcon(Object key, Drawable icon) {
        try {
            // sets the field directly
            iconField.set(key, icon);
        } catch (RuntimeException e) {
            VariableExceptionHandler.INSTANCE.onThrow("Preference", e);
        } catch (IllegalAccessException e) {
            VariableExceptionHandler.INSTANCE.onThrow("Preference", e);
        }
    }

    public static int getIconResId(Object key) {
        try {
            // The boxed Integer is unboxed; the -1 below means the read failed and the exception
            // handler returned.
            return (Integer) iconResIdField.get(key);
        } catch (RuntimeException e) {
            VariableExceptionHandler.INSTANCE.onThrow("Preference", e);
        } catch (IllegalAccessException e) {
            VariableExceptionHandler.INSTANCE.onThrow("Preference", e);
        }
        return -1;
    }

    public static void setRightArrow(Preference pref, boolean showRightArrow) {
        // The framework's getExtras creates the Bundle when none exists yet, so the flag has a
        // place to be stored.
        Bundle extras = pref.getExtras();
        extras.putBoolean("RightArrow", showRightArrow);
    }

    public static boolean hasRightArrow(Preference pref) {
        Bundle extras = pref.getExtras();
        // Defaults to true, so a preference never passed to setRightArrow shows the arrow.
        return extras.getBoolean("RightArrow", true);
    }
}
