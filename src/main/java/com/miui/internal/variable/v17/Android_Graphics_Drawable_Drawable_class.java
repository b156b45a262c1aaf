/*
 * Calls Drawable.getLayoutDirection through reflection on a Method that is looked up once at class
 * load. A RuntimeException is passed to VariableExceptionHandler, and reflective errors are
 * printed as stack traces. After any failure the call returns 0.
 */
package com.miui.internal.variable.v17;

import android.graphics.drawable.Drawable;

import com.miui.internal.variable.VariableExceptionHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Android_Graphics_Drawable_Drawable_class extends com.miui.internal.variable.Android_Graphics_Drawable_Drawable_class {

    private static Method getLayoutDirectionMethod;

    static {

        try {
            getLayoutDirectionMethod = Drawable.class.getMethod("getLayoutDirection");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutDirection(Drawable drawable) {
        try {
            // If the lookup failed, the Method is null and invoke throws a NullPointerException.
            // The RuntimeException branch reports it, and then 0 is returned.
            return (Integer)getLayoutDirectionMethod.invoke(drawable);
        } catch (RuntimeException e) {
            VariableExceptionHandler.INSTANCE.onThrow(
                    "android.graphics.drawable.Drawable.getLayoutDirection", e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return 0;
    }
}
