package com.miui.internal.variable;

import android.app.Fragment;

import com.miui.internal.util.ClassProxy;

/**
 * Proxy over Fragment; the version for this Android level comes from its Factory.
 */
public abstract class Android_App_Fragment_class extends ClassProxy<Fragment> implements IManagedClassProxy {
    public Android_App_Fragment_class() {
        super(Fragment.class);
    }
}
