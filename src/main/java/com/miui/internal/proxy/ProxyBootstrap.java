/*
 * Does one-time, process-wide setup. It records the Application in AppPaths, then gets each
 * framework-class wrapper from its factory and has it build its proxy. A static flag, guarded by
 * the class lock, turns every call after the first successful one into a no-op, even when calls
 * come from several threads at once. The ContentResolver proxy is built only when
 * CommonConfig.verbose is set.
 */
package com.miui.internal.proxy;

import android.app.Application;

import com.miui.internal.util.AppPaths;
import com.miui.internal.variable.Android_App_Activity_class$Factory;
import com.miui.internal.variable.Android_App_FragmentManager_class$Factory;
import com.miui.internal.variable.Android_App_Fragment_class$Factory;
import com.miui.internal.variable.Android_Content_ContentResolver_class$Factory;
import com.miui.internal.variable.Android_Internal_PhoneWindow_class$Factory;
import com.miui.internal.variable.Android_Internal_View_Menu_MenuDialogHelper_class$Factory;
import com.miui.internal.variable.Android_Internal_Widget_ActionBarView_class$Factory;
import com.miui.internal.variable.Android_Preference_CheckBoxPreference_class$Factory;
import com.miui.internal.variable.Android_Preference_PreferenceGroupAdapter_class$Factory;
import com.miui.internal.variable.Android_Preference_PreferenceScreen_class$Factory;
import com.miui.internal.variable.Android_Preference_Preference_class$Factory;
import com.miui.internal.variable.Android_View_ViewGroup_class$Factory;
import com.miui.internal.variable.Android_View_View_class$Factory;
import com.miui.internal.variable.Android_Widget_AbsListView_MultiChoiceModeWrapper_class$Factory;
import com.miui.internal.variable.Android_Widget_ListView_class$Factory;
import com.xiaomi.common.library.CommonConfig;

public abstract class ProxyBootstrap {

    /**
     * Written and read only inside the synchronized block, so its value is seen consistently
     * across threads.
     */
    private static boolean initialized = false;

    private ProxyBootstrap() {
    }

    /**
     * Stores the application and builds all framework class proxies once.
     */
    public static void init(boolean debug, Application application) {
        // Holding the class lock for the whole setup means a second caller waits until the first
        // has finished building every proxy, instead of returning while setup is still in
        // progress.
        synchronized (ProxyBootstrap.class) {
            if (!initialized) {
                // Assigned before any proxy is built, and it stays assigned even if a later
                // buildProxy call throws.
                AppPaths.application = application;

                // Every line in this sequence fetches a wrapper from its factory and calls
                // buildProxy on it, in the fixed order written here.
                Android_View_View_class$Factory.getInstance().get().buildProxy();
                Android_View_ViewGroup_class$Factory.getInstance().get().buildProxy();

                Android_Widget_ListView_class$Factory.getInstance().get().buildProxy();

                Android_Preference_Preference_class$Factory.getInstance().get().buildProxy();

                Android_Preference_CheckBoxPreference_class$Factory.getInstance().get().buildProxy();

                Android_Preference_PreferenceGroupAdapter_class$Factory.getInstance().get().buildProxy();

                Android_Preference_PreferenceScreen_class$Factory.getInstance().get().buildProxy();

                Android_Internal_Widget_ActionBarView_class$Factory.getInstance().get().buildProxy();

                Android_Internal_View_Menu_MenuDialogHelper_class$Factory.getInstance().get().buildProxy();

                Android_App_Activity_class$Factory.getInstance().get().buildProxy();

                Android_Internal_PhoneWindow_class$Factory.getInstance().get().buildProxy();

                // This proxy depends on a global config flag, so whether it exists is fixed by
                // that flag's value at the first successful init.
                if (CommonConfig.verbose) {
                    Android_Content_ContentResolver_class$Factory.getInstance().get().buildProxy();
                }

                Android_App_Fragment_class$Factory.getInstance().get().buildProxy();

                Android_Widget_AbsListView_MultiChoiceModeWrapper_class$Factory.getInstance().get().buildProxy();
                Android_App_FragmentManager_class$Factory.getInstance().get().buildProxy();

                // Set only after every buildProxy call has returned. If one throws, the flag stays
                // false and the next init runs the whole sequence again, including the proxies
                // that were already built.
                initialized = true;
            }
        }
    }
}
