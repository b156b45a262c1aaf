package com.miui.internal.variable;

import android.app.Activity;

import com.miui.internal.util.ClassProxy;

/**
 * Proxy over Activity; the version for this Android level comes from its Factory.
 */
public abstract class Android_App_Activity_class extends ClassProxy<Activity> implements IManagedClassProxy {
    public Android_App_Activity_class() {
        super(Activity.class);
    }
}
