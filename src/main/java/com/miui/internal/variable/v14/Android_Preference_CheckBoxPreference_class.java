/*
 * Hooks CheckBoxPreference.onBindView so that, after normal binding, a SlidingButton used as the
 * checkbox turns its check changes into a preference click. On each change the listener reads
 * PreferenceManager's private mPreferenceScreen by reflection and calls Preference.performClick
 * with it through ReflectionInvoker. Reflection failures are printed and the click is dropped.
 */
package com.miui.internal.variable.v14;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;

import com.xiaomi.common.library.reflect.ReflectionInvoker;

import java.lang.reflect.Field;

import mifx.miui.widget.SlidingButton;

public class Android_Preference_CheckBoxPreference_class extends
        com.miui.internal.variable.Android_Preference_CheckBoxPreference_class {

    @Override
    public void buildProxy() {
        attachMethod("onBindView", "(Landroid/view/View;)V");
    }

    @Override
    protected void handle() {
        handleOnBindView(0, null, null);
    }

    protected void handleOnBindView(long handle, final CheckBoxPreference thiz,
            View view) {
        originalOnBindView(handle, thiz, view);
        View checkboxView = view.findViewById(android.R.id.checkbox);
        // Only a SlidingButton gets the listener, so a plain checkbox or a row with no checkbox
        // view stays as the original bind left it.
        if (checkboxView != null && checkboxView instanceof SlidingButton) {
            SlidingButton checkbox = (SlidingButton) checkboxView;
            // The anonymous listener captures thiz, so each bind ties the button to the preference
            // being bound at that moment.
            checkbox.setOnCheckedChangedListener(new SlidingButton.OnCheckedChangedListener() {
                @Override
                public void onCheckedChanged(boolean isChecked) {
                    PreferenceManager preferenceManager = thiz.getPreferenceManager();
                    try {
                        Field field = PreferenceManager.class.getDeclaredField("mPreferenceScreen");
                        field.setAccessible(true);
                        PreferenceScreen mPreferenceScreen = (PreferenceScreen) field.get(preferenceManager);
                        // performClick is called on thiz as declared in Preference, with the
                        // screen read above as its argument.
                        ReflectionInvoker.invoke(Preference.class, thiz, "performClick", mPreferenceScreen);
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    protected native void originalOnBindView(long handle,
            CheckBoxPreference thiz, View view);
}
