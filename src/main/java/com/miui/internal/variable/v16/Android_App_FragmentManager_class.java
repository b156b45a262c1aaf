/*
 * Proxies the fragment manager's saveFragmentBasicState the same way as the v15 class. Here,
 * though, the handler passes its arguments straight to the native original and returns that Bundle
 * unchanged.
 */
package com.miui.internal.variable.v16;

import android.app.Fragment;
import android.os.Bundle;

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

    protected Bundle handleSaveFragmentBasicState(long __b, Object thisObject, Fragment f) {
        return originalSaveFragmentBasicState(__b, thisObject, f);
    }
}
