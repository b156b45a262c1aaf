/*
 * Replaces the fragment manager's saveFragmentBasicState with a Java version that gathers a
 * fragment's saved state into one Bundle. buildProxy names the target method by its name and JVM
 * descriptor. handleSaveFragmentBasicState then reads and writes the manager's and the fragment's
 * private fields by reflection.
 */
package com.miui.internal.variable.v15;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;

import com.xiaomi.common.library.reflect.ReflectionInvoker;

public class Android_App_FragmentManager_class extends com.miui.internal.variable.Android_App_FragmentManager_class {

    @Override
    public void buildProxy() {
        attachMethod("saveFragmentBasicState", "(Landroid/app/Fragment;)Landroid/os/Bundle;");
    }

    @Override
    protected void handle() {
        handleSaveFragmentBasicState(0, null, null);
    }

    protected native Bundle originalSaveFragmentBasicState(long __b, Object thisObject, Fragment f);

    /**
     * Returns null when nothing was saved. For example, a fragment that writes no state, holds no
     * view state and keeps its visible hint true yields null.
     */
    protected Bundle handleSaveFragmentBasicState(long __b, Object thisObject, Fragment f) {
        Bundle result = null;

        Bundle mStateBundle = (Bundle)ReflectionInvoker.getField(thisObject, "mStateBundle");
        if (mStateBundle == null) {
            mStateBundle = new Bundle();
        }
        f.onSaveInstanceState(mStateBundle);
        if (!mStateBundle.isEmpty()) {
            result = mStateBundle;
            // Clears the field so the next call does not read this returned Bundle back and write
            // into it.
            ReflectionInvoker.setField(CLASS, "mStateBundle", thisObject, null);
        }

        if (f.getView() != null) {
            // Runs before mSavedViewState is read, so any view state saved here is included.
            ReflectionInvoker.invokeMethod(CLASS, thisObject, "saveFragmentViewState", new Class<?>[] { Fragment.class }, new Object[] { f });
        }

        SparseArray<Parcelable> saveViewState = (SparseArray<Parcelable>)ReflectionInvoker.getField(f, "mSavedViewState", Fragment.class);
        if (saveViewState != null) {
            if (result == null) {
                result = new Bundle();
            }
            result.putSparseParcelableArray("android:view_state", saveViewState);
        }
        if (!f.getUserVisibleHint()) {
            if (result == null) {
                result = new Bundle();
            }
            // Only add this if it's not the default value
            result.putBoolean("android:user_visible_hint", f.getUserVisibleHint());
        }
        return result;
    }
}
