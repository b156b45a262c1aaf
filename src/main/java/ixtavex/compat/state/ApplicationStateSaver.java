/*
 * Calls Application's hidden dispatchActivitySaveInstanceState by reflection so registered
 * activity lifecycle callbacks get the activity's outState. The method is resolved once at class
 * load.
 */
package ixtavex.compat.state;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.miui.internal.variable.VariableExceptionHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ApplicationStateSaver {
    private static Method dispatchSaveInstanceStateMethod;

    static {
        try {
            Class<?> clazz = Class.forName("android.app.Application");
            dispatchSaveInstanceStateMethod =
                    clazz.getDeclaredMethod("dispatchActivitySaveInstanceState", Activity.class,
                            Bundle.class);
            dispatchSaveInstanceStateMethod.setAccessible(true);
        } catch (ClassNotFoundException e) {
            VariableExceptionHandler.INSTANCE.onThrow("Application", e);
        } catch (NoSuchMethodException e) {
            VariableExceptionHandler.INSTANCE.onThrow("Application", e);
        }
    }

    /**
     * If the lookup failed, the method field is null and invoke throws NullPointerException, which
     * is reported like other RuntimeExceptions. Exceptions thrown inside the callbacks arrive as
     * InvocationTargetException and go to VariableExceptionHandler.
     */
    public static void dispatchActivitySaveInstanceState(Application app, Activity activity,
            Bundle outState) {
        try {
            dispatchSaveInstanceStateMethod.invoke(app, activity, outState);
        } catch (RuntimeException e) {
            VariableExceptionHandler.INSTANCE.onThrow("Application", e);
        } catch (IllegalAccessException e) {
            VariableExceptionHandler.INSTANCE.onThrow("Application", e);
        } catch (InvocationTargetException e) {
            VariableExceptionHandler.INSTANCE.onThrow("Application", e);
        }
    }
}
