/*
 * Invokes saveAllState on the platform FragmentManagerImpl by reflection and returns its
 * Parcelable, which ActivityStateSaver stores under the fragments key.
 */
package ixtavex.compat.state;

import android.app.FragmentManager;
import android.os.Parcelable;

import com.miui.internal.variable.VariableExceptionHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Delegation class for {@link FragmentManager} to access variable API.
 * 
 * See {@link #saveAllState(FragmentManager)}
 **/
public class FragmentStateSaver {
    private static Method saveAllStateMethod;

    static {
        try {
            Class<?> clazz = Class.forName("android.app.FragmentManagerImpl");
            // Resolved on FragmentManagerImpl rather than FragmentManager, so the manager passed
            // in must be that implementation class; otherwise invoke throws
            // IllegalArgumentException, reported as a RuntimeException.
            saveAllStateMethod = clazz.getDeclaredMethod("saveAllState");
            saveAllStateMethod.setAccessible(true);
        } catch (ClassNotFoundException e) {
            VariableExceptionHandler.INSTANCE.onThrow("FragmentManager", e);
        } catch (NoSuchMethodException e) {
            VariableExceptionHandler.INSTANCE.onThrow("FragmentManager", e);
        }
    }

    public static Parcelable saveAllState(FragmentManager fragmentManager) {
        try {
            return (Parcelable) saveAllStateMethod.invoke(fragmentManager);
        } catch (RuntimeException e) {
            VariableExceptionHandler.INSTANCE.onThrow("FragmentManager", e);
        } catch (IllegalAccessException e) {
            VariableExceptionHandler.INSTANCE.onThrow("FragmentManager", e);
        } catch (InvocationTargetException e) {
            VariableExceptionHandler.INSTANCE.onThrow("FragmentManager", e);
        }
        // Null both when reflection fails and the handler returns, and when saveAllState itself
        // returns null; callers must accept null.
        return null;
    }
}
