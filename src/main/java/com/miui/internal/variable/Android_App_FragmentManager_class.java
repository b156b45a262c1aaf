package com.miui.internal.variable;

import com.miui.internal.util.ClassProxy;

/**
 * Proxy over the framework's FragmentManager implementation, CLASS.
 */
public abstract class Android_App_FragmentManager_class extends ClassProxy<Object> implements IManagedClassProxy {
    public static final Class<?> CLASS = AbsClassFactory.classOf("android.app.FragmentManagerImpl");

    public Android_App_FragmentManager_class() {
        super(CLASS);
    }
}
