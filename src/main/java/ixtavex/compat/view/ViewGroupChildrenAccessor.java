/*
 * Reads ViewGroup's private mChildren array by reflection, with the field resolved once at class
 * load.
 */
package ixtavex.compat.view;

import android.view.View;
import android.view.ViewGroup;

import com.miui.internal.variable.VariableExceptionHandler;

import java.lang.reflect.Field;

/**
 * Used to access private field in ViewGroup.
 */
public class ViewGroupChildrenAccessor {
    private static Field childrenField;

    static {
        try {
            childrenField = ViewGroup.class.getDeclaredField("mChildren");
            childrenField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            VariableExceptionHandler.INSTANCE.onThrow("ViewGroup", e);
        }
    }

    public static View[] getChildren(Object o) {
        try {
            // Returns the group's own array reference, not a copy, so writes to it change the
            // ViewGroup. A non-ViewGroup argument or a failed lookup is reported and yields null.
            return (View[]) childrenField.get(o);
        } catch (RuntimeException e) {
            VariableExceptionHandler.INSTANCE.onThrow("ViewGroup", e);
        } catch (IllegalAccessException e) {
            VariableExceptionHandler.INSTANCE.onThrow("ViewGroup", e);
        }
        return null;
    }

}
