/*
 * Hooks Fragment.onDetach so that the fragment's private mChildFragmentManager field is set to
 * null by reflection after the original onDetach runs. The Field is looked up once in the static
 * initializer. If that lookup fails, the Field stays null and the handler skips the reset.
 * Failures while setting the field are logged and not rethrown.
 */
package com.miui.internal.variable.v17;

import android.app.Fragment;
import android.util.Log;

import java.lang.reflect.Field;

public class Android_App_Fragment_class extends com.miui.internal.variable.Android_App_Fragment_class {

    private static final String TAG = "Fragment";
    /**
     * A field from Fragment we need set to null
     */
    private static Field mChildFragmentManager;

    static  {
        try {
            mChildFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            mChildFragmentManager.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "Error getting mChildFragmentManager field", e);
        }
    }

    @Override
    public void buildProxy() {
        attachMethod("onDetach", "()V");
    }

    @Override
    protected void handle() {
        handleOnDetach(0, null);
    }

    protected native void originalOnDetach(long __b, Fragment thisObject);

    protected void handleOnDetach(long __b, Fragment thisObject) {
        // The original runs first, so it still sees the child manager before the field is cleared.
        originalOnDetach(__b, thisObject);
        try {
            if (mChildFragmentManager != null) {
                mChildFragmentManager.set(thisObject, null);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Error setting mChildFragmentManager field", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Error setting mChildFragmentManager field", e);
        }
    }

}
