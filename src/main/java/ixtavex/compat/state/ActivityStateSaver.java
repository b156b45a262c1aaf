/*
 * Reads hidden framework resource ids by reflection and rebuilds an activity's save-state sequence
 * into the caller's Bundle. The window view hierarchy is saved first, then the fragments, then the
 * activity is passed to the application lifecycle callbacks.
 */
package ixtavex.compat.state;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;

import com.miui.internal.variable.VariableExceptionHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ActivityStateSaver {

    /**
     * Looks up a static field named resName in com.android.internal.R$id; any failure, including
     * an unknown name, returns 0.
     */
    public static int getInternalIdResource(String resName) {
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$id");
            Field field = clazz.getField(resName);
            return field.getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Same lookup fixed to the screen_simple layout, also 0 on failure.
     */
    public static int getScreenSimpleLayoutId() {
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$layout");
            Field field = clazz.getField("screen_simple");
            return field.getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    public static void saveActivityState(Activity activity, Bundle outState) {
        // Saves the window hierarchy and the fragments, then lets the application
        // dispatch the save to its callbacks
        Bundle windowState = activity.getWindow().saveHierarchyState();
        outState.putBundle("android:viewHierarchyState", windowState);

        // May be null when reflection fails or there is nothing to save; the key is then left out
        // of outState.
        Parcelable savedFragmentsState =
                FragmentStateSaver.saveAllState(activity.getFragmentManager());
        if (savedFragmentsState != null) {
            outState.putParcelable("android:fragments", savedFragmentsState);
        }

        // Runs last so callbacks receive outState already holding the view and fragment state.
        ApplicationStateSaver.dispatchActivitySaveInstanceState(activity.getApplication(),
                activity, outState);
    }

    private static Method onCreateMethod;

    static {
        try {
            Class<?> clazz = Class.forName("android.app.Activity");
            onCreateMethod = clazz.getDeclaredMethod("onCreate", Bundle.class);
            onCreateMethod.setAccessible(true);
        } catch (ClassNotFoundException e) {
            VariableExceptionHandler.INSTANCE.onThrow("Activity", e);
        } catch (NoSuchMethodException e) {
            VariableExceptionHandler.INSTANCE.onThrow("Activity", e);
        }
    }
}
