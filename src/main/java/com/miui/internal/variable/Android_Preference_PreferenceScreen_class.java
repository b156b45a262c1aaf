package com.miui.internal.variable;

import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.miui.internal.util.ClassProxy;
import com.xiaomi.common.library.reflect.ReflectionInvoker;

/**
 * Proxy over PreferenceScreen.
 */
public abstract class Android_Preference_PreferenceScreen_class extends ClassProxy<PreferenceScreen>
        implements IManagedClassProxy {
    public Android_Preference_PreferenceScreen_class() {
        super(PreferenceScreen.class);
    }

    /**
     * Clicks the preference as its screen does (the hidden Preference.performClick).
     */
    protected void performClick_Preference(Preference preference, PreferenceScreen screen) {
        ReflectionInvoker.invokeMethod(Preference.class, preference, "performClick",
                new Class<?>[] {PreferenceScreen.class}, new Object[] {screen});
    }
}
