package com.miui.internal.variable;

import android.preference.Preference;

import com.miui.internal.util.ClassProxy;

/**
 * Proxy over Preference; the version for this Android level comes from its Factory.
 */
public abstract class Android_Preference_Preference_class extends ClassProxy<Preference> implements IManagedClassProxy {
    public Android_Preference_Preference_class() {
        super(Preference.class);
    }
}
